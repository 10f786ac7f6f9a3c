/*
 * Prepends a bundled intro clip that matches the resolution of the first source video, then merges
 * it with the sources into one MP4 next to the original file. execute probes the first path on the
 * calling thread. A new thread then copies the intro asset into a temp cache folder, builds the
 * merger, adds the intro and then every source, and starts it. The finish callback moves the
 * temporary output next to the original and deletes the copied intro. It then either registers the
 * video and reports completion, or reports cancellation if cancel was called. mDestinationPath and
 * mIsCanceled are shared by the worker thread, the merger callbacks and cancel.
 */
package com.zentetor.consumer.fx.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dordatec.videoplayer.IPictureMergerEvents;
import com.dordatec.videoplayer.JStreamMerger;
import com.dordatec.videoplayer.StreamResolution;
import com.dordatec.videoplayer.VideoProbe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoMergerExecuter {

    /**
     * Exact width and height pairs read from the first source; any other size falls back to the SD
     * intro.
     */
    private static final int FULL_HD_FILE_WIDTH = 1920;
    private static final int FULL_HD_FILE_HEIGHT = 1080;
    private static final int HD_FILE_WIDTH = 1280;
    private static final int HD_FILE_HEIGHT = 720;
    private static final int SD_FILE_WIDTH = 848;
    private static final int SD_FILE_HEIGHT = 480;

    // Intro clips bundled in the assets, one per supported resolution
    private static final String INTRO_FILE_PREFIX = "intro/";
    private static final String FULL_HD_INTRO = "flir_intro_video_fullhd.mp4";
    private static final String HD_INTRO = "flir_intro_video_hd.mp4";
    private static final String SD_INTRO = "flir_intro_video_sd.mp4";

    private Context mContext;
    private String mDestinationPath;
    private JStreamMerger mVideoMerger;
    /**
     * With the list constructor this path need not be in mVideoFilePaths; it decides only the
     * folder and location of the final file.
     */
    private String mPathOfOriginalFile;

    private static String LOG_TAG = VideoMergerExecuter.class.getSimpleName();
    public interface OnVideoMergerListener{
        void onVideoMergerCanceled();
        void onVideoMergerCompleted(String videoPath);
        void onVideoMergerError();
    }
    private final OnVideoMergerListener mListener;
    private ArrayList<String> mVideoFilePaths = new ArrayList<>();
    private boolean mIsCanceled = false;
    private boolean mIsShallowCopy;
    public enum VideoTypes{FLIR_RECAP,TIME_LAPSE,PLAYBACK,VIDEO,DEMO};
    /**
     * Its enum name becomes the file-name prefix of the merged video.
     */
    private VideoTypes mVideoType = VideoTypes.VIDEO;

    public VideoMergerExecuter(Context context, String sourceFilePath, VideoTypes type,
                               OnVideoMergerListener listener, boolean isShallowCopy){
        this.mContext = context;
        this.mPathOfOriginalFile = sourceFilePath;
        // The single source becomes the only entry of the path list.
        mVideoFilePaths.add(sourceFilePath);
        mListener = listener;
        mIsShallowCopy = isShallowCopy;
        mVideoType = type;
    }

    public VideoMergerExecuter(Context context,
                               String sourceFilePath,
                               ArrayList<String> videoUrls,
                               VideoTypes type, OnVideoMergerListener listener, boolean isShallowCopy){
        this.mContext = context;
        this.mPathOfOriginalFile = sourceFilePath;
        // The caller's list is stored itself, not copied. Its first entry decides the intro
        // resolution, so it must not be empty. Changes made to it before the worker thread adds
        // the sources are seen by the merge.
        mVideoFilePaths = videoUrls;
        mListener = listener;
        mIsShallowCopy = isShallowCopy;
        mVideoType = type;
    }

    public void execute(){
        // The probe runs synchronously on the caller's thread, and a null result means the first
        // file gave no metadata.
        final String matchingInroFileAssetName = getMatchingIntroFilePath();
        if (!TextUtils.isEmpty(matchingInroFileAssetName)) {
            Logger.d(LOG_TAG, "execute(): chosen video intro : " + matchingInroFileAssetName);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The name equals the asset name, so runs with the same resolution reuse one
                    // copy path.
                    final String destinationOfCopiedFile =
                            StorageUtils.getCacheDirectory(mContext.getApplicationContext()) +
                            "/tempCache/" + matchingInroFileAssetName;
                    // The intro must be copied to a file because the merger takes file paths, not
                    // assets; the folder exists only after a share, so a render makes it too.
                    new File(destinationOfCopiedFile).getParentFile().mkdirs();
                    if (copyAsset(INTRO_FILE_PREFIX + matchingInroFileAssetName,
                                  destinationOfCopiedFile)) {
                        // The merger is assigned before mDestinationPath is set. The callback
                        // reads mDestinationPath only when the merge finishes, and by then it is
                        // set below.
                        mVideoMerger =
                            new JStreamMerger(new IPictureMergerEvents() {
                                @Override
                                public void onFinishedConvertion(ArrayList<String> real_videos) {
                                    if (mVideoMerger != null) {
                                        mVideoMerger.close();
                                    }

                                    File fileToNameTo = new File(mDestinationPath);

                                    File sourceFile = new File(mPathOfOriginalFile);
                                    String parent = sourceFile.getParent();
                                    // Example: a TIME_LAPSE merge of /x/clip.mp4 yields
                                    // /x/TIME_LAPSE_<timestamp>.mp4, with the timestamp format set
                                    // by the date helper.
                                    String newMergedDemoPath = String.format("%s/%s_%s.mp4", parent, mVideoType, FlirDateUtils.getCurrentTimestamp());

                                    File newMergedDemo = new File(newMergedDemoPath);
                                    // The move happens before the cancel check, so a canceled
                                    // merge that still finishes leaves its file next to the
                                    // original without a media store entry.
                                    fileToNameTo.renameTo(newMergedDemo);

                                    FileUtils.deleteFile(new File(destinationOfCopiedFile));

                                    if (!mIsCanceled) {

                                        // Inserting the MIME type and absolute path into the
                                        // external video collection makes the new file visible to
                                        // media apps.
                                        ContentValues values = new ContentValues(2);
                                        values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
                                        values.put(MediaStore.Images.Media.DATA, newMergedDemo.getAbsolutePath());
                                        FlirFxApplication.getContext()
                                                         .getContentResolver()
                                                         .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                                        // Calls listener with the resulting file path
                                        mListener.onVideoMergerCompleted(newMergedDemo.getAbsolutePath());
                                    } else {
                                        // Calls listener to notify that the demo creation was canceled by the user
                                        mListener.onVideoMergerCanceled();
                                    }
                                }

                                @Override
                                public void onError(String description) {
                                    // The description is dropped, so listeners learn only that an
                                    // error happened.
                                    mListener.onVideoMergerError();
                                }
                            });

                        // A millisecond timestamp keeps outputs of separate runs apart, and a
                        // leftover file with the same name is deleted before merging.
                        mDestinationPath =
                            StorageUtils.getCacheDirectory(mContext.getApplicationContext()) +
                            "/tempCache/" + System.currentTimeMillis() + ".mp4";

                        File videoFile = new File(mDestinationPath);
                        if (videoFile.exists()) {
                            Logger.d(LOG_TAG,
                                     "run(): Going to delete old video : " + mDestinationPath);
                            if (videoFile.delete()) {
                                Logger.d(LOG_TAG,
                                         "run(): Success delete old video : " + mDestinationPath);
                            } else {
                                Logger.d(LOG_TAG,
                                         "run(): Failed to delete old video : " + mDestinationPath);
                            }
                        }

                        Logger.d(LOG_TAG,
                                 "run(): Going to concat video from: " + destinationOfCopiedFile +
                                 " and :" + mPathOfOriginalFile + " to dest = " + mDestinationPath);

                        // If create returns false, no source is added and the merger never starts,
                        // so only the error callback follows.
                        if (mVideoMerger.create(!mIsShallowCopy)) {

                            // The intro is added first so it plays before the sources, which
                            // follow in list order.
                            mVideoMerger.addSource(destinationOfCopiedFile);
                            for (String path : mVideoFilePaths) {
                                mVideoMerger.addSource(path);
                            }

                            mVideoMerger.setDestination(mDestinationPath);

                            mVideoMerger.start();
                        } else {
                            // When create fails, the listener is told of an error.
                            Logger.d(LOG_TAG, "run(): ");
                            mListener.onVideoMergerError();
                        }

                    } else {
                        // A copy failure, such as a missing asset or an unwritable cache, is
                        // reported as a generic error.
                        mListener.onVideoMergerError();
                    }
                }
            }).start();
        } else {
            // Reached only when probing the first file returned no metadata; the listener then
            // runs on the thread that called execute.
            mListener.onVideoMergerError();
        }
    }

    public boolean copyAsset(String fromAssetPath, String toAssetPath) {
        AssetManager assetManager = mContext.getAssets();
        InputStream in = null;
        try {
            in = assetManager.open(fromAssetPath);
            File outFile = new File(toAssetPath);
            // Copies in 1000-byte chunks until read returns -1 at end of stream. The target file
            // is created, or overwritten if it exists.
            byte[] data = new byte[1000];
            int count;
            FileOutputStream output = new FileOutputStream(outFile);
            while ((count = in.read(data, 0, 1000)) >= 0) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            in.close();
            Logger.d(LOG_TAG, "copyAsset(): Asset was copied from " + fromAssetPath + " to " + toAssetPath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    private String getMatchingIntroFilePath(){
        // Needs at least one path, because get(0) on an empty list throws.
        StreamResolution streamMetaData = VideoProbe.getStreamMetaData(mVideoFilePaths.get(0));

        if(streamMetaData == null){
            return null;
        }

        int height = streamMetaData.getHeight();
        int width = streamMetaData.getWidth();
        Logger.d(LOG_TAG, "getMatchingIntroFilePath(): width = " + width + " height =  " + height);
        String matchedFile;

        // Example: 1280x720 picks the HD intro, while 1920x1088 matches no pair and gets the SD
        // intro.
        if(width == SD_FILE_WIDTH && height == SD_FILE_HEIGHT)
            matchedFile = SD_INTRO;
        else if(width == FULL_HD_FILE_WIDTH && height == FULL_HD_FILE_HEIGHT)
            matchedFile = FULL_HD_INTRO;
        else if(width == HD_FILE_WIDTH && height == HD_FILE_HEIGHT)
            matchedFile = HD_INTRO;
        else{
            Logger.e(LOG_TAG, "getMatchingIntroFilePath(): Cant match resolutions!!! - using SD for default");
            matchedFile = SD_INTRO;
        }

        return matchedFile;
    }

    public void cancel() {
        // The flag is set before the merger is checked. A cancel that comes before the worker
        // thread creates the merger does not stop the merge from starting, but its finish still
        // ends in onVideoMergerCanceled.
        mIsCanceled = true;
        // mVideoMerger stays null until the worker thread builds it.
        if (mVideoMerger != null) {
            mVideoMerger.cancelConvertion();
        }
    }
}
