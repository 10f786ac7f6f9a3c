/*
 * Turns a numbered range of time-lapse images into one video on the service's worker thread.
 * onHandleIntent reads the range from the intent extras, splits it into batches of 150 file
 * numbers, and renders each batch with an ImagesToVideoCreator whose onFinish starts the next
 * batch. Each finished batch path is recorded on the camera's time-lapse status, so a later
 * request can resume after the last rendered file. Once all batches exist, addIntro merges the
 * recorded paths into a DCIM file, and outcomes go out as local broadcasts whose action string
 * doubles as the extra key.
 */
package com.zentetor.consumer.fx.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class RenderVideoService extends IntentService {
	
	public static final String EXTRA_URL 			  		= "EXTRA_URL"; 
	public static final String EXTRA_FIRST_FILE 	  		= "EXTRA_FIRST";
	public static final String EXTRA_LAST_FILE 	  	  		= "EXTRA_LAST";
	public static final String EXTRA_VIDEO_NAME       		= "EXTRA_VIDEO_NAME";
	public static final String EXTRA_WATER_MARK       		= "EXTRA_WATER_MARK";
	
	private static final String LOG_TAG 					= RenderVideoService.class.getSimpleName();
	private static final String VIDEO_FORMAT 				= ".mp4";
	private static final String CACHE_DIR_NAME				= "TimeLapseCache";

	private static final int VIDEO_PART_LENGTH				= 5;
	/**
	 * Threshold for percentageOfMissingFramesAboveMax: when more than this share of mTotalImages
	 * is missing, rendering ends with a dead broadcast.
	 */
	private static final int MAX_PERCENT_RENDER_FAILS 		= 50;
	
	public String mVideoName;

	private int mFirstFileNumber;
	private int mLastFileNumber;
	private int mWaterMarkResId;

	private int mTotalImages;
	private int mNumberOfVideos;
	private int mImagesPerVideo;

	private String mBaseUrl;

	private int mStartFileNumber;
	/**
	 * Zero means no batch range has been computed yet, and updateStartAndEndFileNumber branches on
	 * it.
	 */
	private int mEndFileNumber						= 0;
	private int mNumOfRenderedFiles					= 0;
	private int mRenderedVideos						= 0;
	
	private File mCacheFolder;
	private String mVideoOutputPath;

	private VideoMergerExecuter mCurrentMergerExecuter;
	private ImagesToVideoCreator mImagesToVideoCreator;
	private Camera mCamera;
	
	public static final String BROADCAST_FAIL_MESSAGE = "RENDER_VIDEO_FAILED";
	public static final String BROADCAST_DEAD_MESSAGE = "RENDER_VIDEO_DEAD";
	public static final String BROADCAST_UPDATE_PERCENT = "RENDER_VIDEO_UPDATE";
	public static final String BROADCAST_DONE_PATH = "RENDER_VIDEO_DONE";
	private LocalBroadcastManager mBroadcaster				= LocalBroadcastManager.getInstance(this);

	public RenderVideoService() {
		super(LOG_TAG);		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
        if (extras == null) {
			onFatalError("Extras is null :'(");
        } else {
            mBaseUrl = extras.getString(EXTRA_URL, null);
            mFirstFileNumber = extras.getInt(EXTRA_FIRST_FILE, -1);
            mLastFileNumber = extras.getInt(EXTRA_LAST_FILE, -1);
            mVideoName = extras.getString(EXTRA_VIDEO_NAME, "finalVideo");
            mWaterMarkResId  = extras.getInt(EXTRA_WATER_MARK, -1);			
			mCamera = CameraManager.getInstance().getCamera(extras.getString("camera_extra"));
            // Paths already recorded on the camera count as finished batches, so a repeated
            // request renders only what is left.
            mRenderedVideos = mCamera.getTimeLapseStatus().getVideoFilePaths().size();
            mImagesPerVideo = 150;
            mTotalImages = mLastFileNumber - mFirstFileNumber + 1;
            // Rounds up so a partial last batch still counts. For example, files 1 to 400 give 400
            // images and ceil(400/150) = 3 batches: 1-150, 151-300 and 301-400.
            mNumberOfVideos = (int)Math.ceil( ((float)mTotalImages) / (float)mImagesPerVideo);
			updateStartAndEndFileNumber();
            // The end is clamped to mLastFileNumber, so it stays 0 when, for example, the last
            // file number is 0; the service then sends a dead broadcast and creates no cache
            // folder.
            if(mEndFileNumber==0) {//user stopped time lapse progress before any picture was taken
                updateUIOnDead("user stopped time lapse progress before any picture was taken");
                return;
            }
            try {
                // From here on, an exception, including one from folder creation, ends in
                // onFatalError, which also deletes the cache folder and stops the service.
                mCacheFolder = createCacheFolder();
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                mVideoOutputPath = new File(folder, mVideoName + VIDEO_FORMAT).getAbsolutePath();
                // An earlier request already rendered every batch, so the service goes straight to
                // merging the recorded paths.
                if (mRenderedVideos >= mNumberOfVideos) {
                    addIntro();
                    return;
                }
                // The listener handles one batch at a time; onFinish passes itself to the next
                // creator, so the whole batch chain shares these callbacks and the service fields.
                mImagesToVideoCreator = new ImagesToVideoCreator(mStartFileNumber , mEndFileNumber , mBaseUrl, mWaterMarkResId, mCacheFolder, new ImagesToVideoCreator.OnVideoCreatorListener(){
				
					@Override
					public void onUpdate(int amount) {
						mNumOfRenderedFiles += amount;
                        // Progress is measured against the whole range: 75 of 400 images gives
                        // 18.75, sent as 18.
                        float percent = mNumOfRenderedFiles / (float) mTotalImages * 100;
                        updateUIOnPercent((int)percent);
					}
					
					@Override
					public void onFinish(String path) {
                        if (percentageOfMissingFramesAboveMax()) {
                            //percentage of frames that were not downloaded was larger than MAX_PERCENT_RENDER_FAILS
                            updateUIOnDead(ImagesToVideoCreator.FailureReasons.missingFrames.toString());
                        } else {
                            if (!TextUtils.isEmpty(path)) {
                                // Stores the batch end with its path. An empty path is not
                                // recorded, but the batch still counts as rendered below.
                                mCamera.getTimeLapseStatus().addVideoFilePath(path,mEndFileNumber);
                            }
                            mRenderedVideos++;
                            if (mRenderedVideos == mNumberOfVideos) {
                                addIntro();
                            } else {
                                // Advances the range from the previous end, which works only
                                // because mEndFileNumber is already nonzero here.
                                updateStartAndEndFileNumber();
                                mImagesToVideoCreator = new ImagesToVideoCreator(mStartFileNumber, mEndFileNumber, mBaseUrl, mWaterMarkResId, mCacheFolder, this);
                                mImagesToVideoCreator.start();
                            }
                        }
					}

					private boolean percentageOfMissingFramesAboveMax() {
						// Expected frames run from the very first file to the current batch end.
						// With files 1 to 400, after the first batch 150 are expected; with 60
						// rendered, 90 are missing, which is not above 400 * 50 / 100 = 200.
						int totalImagesThatShouldBeDownloaded = mEndFileNumber - mFirstFileNumber + 1;
						//frames expected so far minus frames actually rendered
						int numOfMissingFrames = totalImagesThatShouldBeDownloaded - mNumOfRenderedFiles;
						// A single-image range never fails this check.
						if (mTotalImages == 1) {
							return false;
						} else {
							return numOfMissingFrames > mTotalImages * MAX_PERCENT_RENDER_FAILS / 100;
						}
					}

					@Override
					public void onFailed(ImagesToVideoCreator.FailureReasons failureReason) {
						// Running out of tries is reported as dead, without deleting the cache or
						// stopping the service; any other reason takes the fatal path, which does
						// the cleanup.
						if(failureReason.equals(ImagesToVideoCreator.FailureReasons.maxTries)) {
							updateUIOnDead(ImagesToVideoCreator.FailureReasons.maxTries.toString());
						} else {
							onFatalError(failureReason.toString());
						}
					}
				});
				mImagesToVideoCreator.start();
            } catch (Exception e) {
				onFatalError("exception on onHandleIntent: " + e.getMessage());
            }
        }
	}

	/**
	 * Computes the next inclusive batch range. The first call starts at mFirstFileNumber, or one
	 * past the last rendered file number if the camera already holds video paths; later calls
	 * start right after the previous end. The end is start + 149, clamped to mLastFileNumber, so
	 * start 301 with last 400 gives end 400.
	 */
	private void updateStartAndEndFileNumber() {
        if (mEndFileNumber == 0) {
            // first video
            Camera.TimeLapseStatus timeLapseStatus = mCamera.getTimeLapseStatus();
            if (timeLapseStatus.getVideoFilePaths().isEmpty()) {
                mStartFileNumber = mFirstFileNumber;
            } else {
                mStartFileNumber = timeLapseStatus.getLastRenderedFileNumber() + 1;
                // Seeds the progress count from the last rendered file number, so percentages
                // carry on from the earlier run.
                mNumOfRenderedFiles = timeLapseStatus.getLastRenderedFileNumber();
            }
        } else {
            mStartFileNumber = mEndFileNumber + 1;
        }
		mEndFileNumber = mStartFileNumber + mImagesPerVideo - 1;
		if (mEndFileNumber > mLastFileNumber) {
			mEndFileNumber = mLastFileNumber;
		}
	}

	/**
	 * Builds a TimeLapseCache subfolder inside the image loader's cache directory. The mkdirs
	 * results are not checked, so the returned folder may not exist.
	 */
	private File createCacheFolder() {
		File cacheFolder = StorageUtils.getCacheDirectory(FlirFxApplication.getContext());

        if (!cacheFolder.isDirectory() && !cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }

        cacheFolder = new File(cacheFolder.getAbsolutePath() + "/" + CACHE_DIR_NAME);
        cacheFolder.mkdirs();

		return cacheFolder;
	}
	
	/**
	 * Failure path: broadcasts the message, cancels a merge if one was started, removes the cache
	 * folder and stops the service.
	 */
	private void onFatalError(String message) {
        Logger.e(LOG_TAG, "onFatalError():" + message);
        updateUIOnFail(message);
        Logger.d(LOG_TAG, "onFatalError(): killing downloader thread.");        
        if (mCurrentMergerExecuter!=null) {
            mCurrentMergerExecuter.cancel();
        }
        deleteCacheFolder();
        stopSelf();
    }
	
	private void onRenderingComplete() {
        Logger.d(LOG_TAG, "rendering DONE! path:"+mVideoOutputPath);
        updateUIOnRenderingDone();
        deleteCacheFolder();
        stopSelf();
	}
	

    public void updateUIOnFail(String message) {
        Intent mIntentToFail = new Intent(BROADCAST_FAIL_MESSAGE);
        // A null message is sent as an empty string, so the fail broadcast always carries a string
        // extra.
        mIntentToFail.putExtra(BROADCAST_FAIL_MESSAGE, message == null ? "" : message);
        mBroadcaster.sendBroadcast(mIntentToFail);
    }

    public void updateUIOnDead(String message) {
        Intent mIntentToDead = new Intent(BROADCAST_DEAD_MESSAGE);
        mIntentToDead.putExtra(BROADCAST_DEAD_MESSAGE, message);
        mBroadcaster.sendBroadcast(mIntentToDead);
    }

    public void updateUIOnPercent(int percent) {
        Intent mIntentToUpdatePercent = new Intent(BROADCAST_UPDATE_PERCENT);
        mIntentToUpdatePercent.putExtra(BROADCAST_UPDATE_PERCENT, percent);
        mBroadcaster.sendBroadcast(mIntentToUpdatePercent);
    }

    public void updateUIOnRenderingDone() {
        Intent mIntentToDonePath = new Intent(BROADCAST_DONE_PATH);
        mIntentToDonePath.putExtra(BROADCAST_DONE_PATH, mVideoOutputPath);
        mBroadcaster.sendBroadcast(mIntentToDonePath);
    }

	/**
	 * Delete errors are only logged, so callers on the failure and success paths still reach
	 * stopSelf.
	 */
	public void deleteCacheFolder() {
		try {
			FileUtils.deleteFile(mCacheFolder);
		} catch (Exception e) {
            Logger.e(LOG_TAG, "failed to delete cache folder, " + e.getMessage());
		}
	}

	private void addIntro() {
        Logger.d(LOG_TAG, "rendering DONE! path:"+ mVideoOutputPath + " , Adding intro!");
        // Merges the paths recorded on the camera's time-lapse status into mVideoOutputPath as a
        // time-lapse video.
        mCurrentMergerExecuter = new VideoMergerExecuter(getApplicationContext(), mVideoOutputPath, mCamera.getTimeLapseStatus().getVideoFilePaths(),
                VideoMergerExecuter.VideoTypes.TIME_LAPSE, new VideoMergerExecuter.OnVideoMergerListener() {
                    @Override
                    public void onVideoMergerCompleted(String path) {
                        Logger.d(LOG_TAG,"onVideoMergerCompleted(): "+ mVideoOutputPath +" -> "+ path);
                        // The merger may report a different path, and that path replaces the
                        // planned DCIM path before the done broadcast.
                        mVideoOutputPath = path;
                        onRenderingComplete();
                    }

                    @Override
                    public void onVideoMergerError() {
                        Logger.e(LOG_TAG,"onVideoMergerError(): ");
                        onFatalError("video merge error");
                    }

                    // Cancellation is only logged; no broadcast, cleanup or stopSelf follows.
                    @Override
                    public void onVideoMergerCanceled() {
                        Logger.e(LOG_TAG,"onVideoMergerCanceled(): ");

                    }
                }, false);
        mCurrentMergerExecuter.execute();
    }
}
