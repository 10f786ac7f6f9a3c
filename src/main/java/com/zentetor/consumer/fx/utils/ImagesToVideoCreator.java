/*
 * Downloads a numbered run of images on a background thread into a cache folder and passes their
 * paths through a bounded queue to a picture merger that encodes them into an mp4 at 1920x1080.
 * start() launches the producer, blocks for the first path and begins a conversion. Each finished
 * conversion deletes its frames, reports the count and drains whatever paths are queued into the
 * next batch until the end marker arrives, when finalizeMerger writes the file and reports its
 * path. The queue, the done flag and the file counter are shared between the producer thread and
 * the merger callbacks, and errors from either side go through onFailure.
 */
package com.zentetor.consumer.fx.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.dordatec.videoplayer.BitmapPosition;
import com.dordatec.videoplayer.IPictureMergerEvents;
import com.dordatec.videoplayer.JPictureMerge;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A class capable of downloading  stream of images and create a video out of it.
 * 
 */
public class ImagesToVideoCreator {

	private static final String LOG_TAG = ImagesToVideoCreator.class.getSimpleName();
	private  JPictureMerge mMerger = new JPictureMerge(new MyPictureMergerEvents());

	private static final int QUEUE_SIZE = 100;
	private DownloadProducer mDownloadProducer = new DownloadProducer();
	/**
	 * With capacity 100, put() in the producer blocks once 100 paths are waiting, so downloading
	 * cannot run more than 100 frames ahead of merging.
	 */
	private BlockingQueue<String> mQueue = new LinkedBlockingQueue<String>(QUEUE_SIZE);
	
	/**
	 * Queued by the producer after its last path; compared by reference.
	 */
	private static final String END_OF_IMAGES = new String();
	
	/**
	 * Written by the producer thread just before it queues the end marker, and read in
	 * onFinishedConvertion to decide whether to finish without taking from the queue.
	 */
	private boolean mDoneDownloading = false;
	private int mNextFileNumber;
	private int mLastFileNumber;
	private int mNumOfImagesAddedToMerger = 0;
	private final OnVideoCreatorListener mVideoCreatorListener;
	private final String mBaseUrl;
	private File mCacheFolder;
	private static final String VIDEO_FORMAT = ".mp4";
	private static final String IMAGE_FILENAME_PREFIX = "FlirTimeLapseImage";
	private static final String IMAGE_FORMAT =  ".jpg";
	private static final int VIDEO_WIDTH = 1920;
	private static final int VIDEO_HEIGHT = 1080;
	public static final int FPS = 300;
	private final String mVideoOutputPath;
	private class MyPictureMergerEvents implements IPictureMergerEvents {
	
		@Override
		public void onError(String aErrorString) {
			Logger.e(LOG_TAG, "image failed to render, " + aErrorString);
			onFailure(FailureReasons.render);
		}
	
		@Override
		public void onFinishedConvertion(ArrayList<String> inputFiles) {
			// Converted frames are deleted from the cache folder once merged, and counted before
			// the next part starts, the last part included.
			for (String filePath : inputFiles) {
				FileUtils.deleteFile(new File(filePath));
			}
			mVideoCreatorListener.onUpdate(inputFiles.size());
			if (mDoneDownloading && mQueue.isEmpty()) {
				finalizeMerger();
			} else {
				try {
					// Takes at least one path, blocking if none is ready, then keeps adding while
					// more paths are already queued and the next is not the marker. Example: queue
					// [a, b, END] adds a and b, stops in front of END and converts; the following
					// callback takes END and finalizes.
					do {
						String nextFile =  mQueue.take();
						// Compared by reference, so only the marker instance itself ends the loop,
						// never a real path with the same text.
						if (nextFile == END_OF_IMAGES) {
							finalizeMerger();
							return;
						}
						addInputToPictureMerger(nextFile);
					} while(!mQueue.isEmpty() && mQueue.peek() != END_OF_IMAGES);
					mMerger.convert();
				} catch (Exception e) {
					Logger.e(LOG_TAG, "image merger failed, " + e.getMessage());
				}
			}
		}
	};
	
	public enum FailureReasons {maxTries, missingFrames, merge, render, exception, download}

	public interface OnVideoCreatorListener {
		public void onFinish(String videoPath);
		public void onFailed(FailureReasons code);
		public void onUpdate(int numOfImages);
	}

	/**
	 * The output name comes from the first and last numbers, e.g. 5 and 12 give
	 * video_from_image_5_to_image_12.mp4 in the cache folder. If the watermark resource does not
	 * decode, no overlay is set.
	 */
	public ImagesToVideoCreator(int aFirstImageNumber, int aLastImageNumber, String aBaseUrl, int aWatermarkId,
			File aCacheFolder, OnVideoCreatorListener aListener) {

		mNextFileNumber = aFirstImageNumber;
		mLastFileNumber = aLastImageNumber;
		mVideoCreatorListener = aListener;
		mBaseUrl = aBaseUrl;
		mCacheFolder = aCacheFolder;
		String video_name =   String.format("video_from_image_%d_to_image_%d%s",aFirstImageNumber,  aLastImageNumber, VIDEO_FORMAT);
		File outputVideoFile = new File(mCacheFolder,  video_name);

		mVideoOutputPath = outputVideoFile.getAbsolutePath();

		mMerger.setOutput(mVideoOutputPath);
		mMerger.setOutputParams(FPS, VIDEO_WIDTH, VIDEO_HEIGHT);
		
		Resources res = FlirFxApplication.getContext().getResources();
		Bitmap overlayBitmap = BitmapFactory.decodeResource(res, aWatermarkId);

		if (overlayBitmap != null) {
			mMerger.setOverlayParameters(overlayBitmap, BitmapPosition.BOTTOM_LEFT);

		}
	}

	/**
	 * Start the creation of the video.
	 */
	public void start() {
		try {
			// The calling thread blocks on take() below until the producer queues a path or the
			// marker.
			new Thread(mDownloadProducer).start();
			// Blocks until the first image is downloaded or the producer has stopped.
			String firstFile = mQueue.take();
			if (firstFile == END_OF_IMAGES) {
				finalizeMerger();
				return;
			}
			addInputToPictureMerger(firstFile);

			Logger.d(LOG_TAG, "starting rendering.");
			mMerger.convert();

		} catch (Exception e) {
			onFailure(FailureReasons.exception);
		}
	}
	
	private void finalizeMerger() {
		// Only frames the merger accepted are counted, so a run where none were added reports a
		// null path and never finalizes or destroys the merger.
		if (mNumOfImagesAddedToMerger == 0) {
			mVideoCreatorListener.onFinish(null); // no processed images were downloaded
		} else {
			mMerger.finalizeFile();
			mMerger.destroy();
			mVideoCreatorListener.onFinish(mVideoOutputPath);
		}
	}

	private void addInputToPictureMerger(String aImagePath) {
		if ( mMerger.addInput(aImagePath)) {
			mNumOfImagesAddedToMerger++;
			Logger.d(LOG_TAG, "image " + aImagePath +
					" was added to picture merger");
		} else {
			Logger.e(LOG_TAG, "image " + aImagePath +
					" failed to be added to picture merger");
		}
	}

	private class DownloadProducer implements Runnable {
		private static final int MAX_DOWNLOAD_FAILURES = 10;
		private String LOG_TAG = DownloadProducer.class.getSimpleName();
		private boolean mKilled = false;

		public void terminate() {
			mKilled = true;
		}
		
		@Override
		public void run() {
			try {
				int numberOfConsecutiveFailures = 0;

				// Each pass advances mNextFileNumber by one whatever the outcome, so a missing
				// frame is skipped rather than fetched again.
				while ((mNextFileNumber <= mLastFileNumber) && !mKilled) {
					boolean shouldRetry = false;
					File file_to_download = new File(mCacheFolder, IMAGE_FILENAME_PREFIX + mNextFileNumber + IMAGE_FORMAT);
					String bitmapFile = file_to_download.getAbsoluteFile().getAbsolutePath();
					String downloadBitmapUrl = generateNextUrl();

					boolean downloaded = false;
					try {
						BitmapUtils.downloadBitmapToFile(downloadBitmapUrl, bitmapFile);
						Logger.d(LOG_TAG, "image " + downloadBitmapUrl + 
								", downloaded");
						downloaded = true;
					} catch (FileNotFoundException e) {
						shouldRetry = true;
						Logger.d(LOG_TAG, "image " + downloadBitmapUrl + 
								", missing");
					} catch (Exception e) {
						Logger.d(LOG_TAG, "image " + downloadBitmapUrl + 
								", failed to download, " + e.getMessage());
					}
					mNextFileNumber++;

					// a missing image is skipped, too many in a row fail the creation
					if (shouldRetry) { 
						numberOfConsecutiveFailures++;
						// Ten missing frames in a row report maxTries; terminate() then ends the
						// loop after this pass, and the done flag and marker are still queued
						// below.
						if (numberOfConsecutiveFailures == MAX_DOWNLOAD_FAILURES) {
							onFailure(FailureReasons.maxTries);
						}
					} else if (downloaded) {
						numberOfConsecutiveFailures = 0;
						mQueue.put(bitmapFile);
					} else {
						// Any download error other than a missing file fails the whole creation.
						onFailure(FailureReasons.download);
					}
				}
				mDoneDownloading = true;
				// The marker lets start() or the merger callback, blocked in take(), wake up and
				// finalize.
				mQueue.put(END_OF_IMAGES);
				if (mKilled) {
					Logger.d(LOG_TAG, "run(): Killed.");
				}
			} catch (Exception e) {
				Logger.e(LOG_TAG, "image failed downloading , " + e.getMessage());
			}
		}

		/**
		 * Zero-pads the number to at least four digits: 7 becomes 0007 and 12345 stays as is,
		 * giving mBaseUrl + "0007.jpg".
		 */
		private String generateNextUrl() {
			String number = ""+ mNextFileNumber;
			while (number.length() <= 3) {
				number = "0" + number;
			}
			return mBaseUrl + number + IMAGE_FORMAT;
		}

	}

	/**
	 * Called from the producer thread and from merger callbacks; it stops the producer loop and
	 * passes the reason to the listener.
	 */
	private void onFailure(FailureReasons code) {
		if (mDownloadProducer != null) {
			mDownloadProducer.terminate();
		}
		mVideoCreatorListener.onFailed(code);
	}
}
