/*
 * Drives a native stream converter through an integer handle. create allocates the handle,
 * addSource and setDestination configure it, and start runs the native conversion on a new thread.
 * When that native call returns, the thread passes the recorded source list to the listener.
 * isConverting, getConvertPercentDone and cancelConvertion poll or stop the work, and close frees
 * the handle. Every public method does nothing, or returns false or 0, while no handle exists.
 */
package com.dordatec.videoplayer;

import java.util.ArrayList;

public class JStreamMerger {

	private int mConverter = 0;
	private IPictureMergerEvents mEventsHandler;
	
	private ArrayList<String> mCurrentHandledFiles;
	
	static {
        System.loadLibrary("ffmpegutils");
        // Native init runs once per class load, after the library is loaded and before any
        // converter can be created.
        init();
    }
	
	public JStreamMerger(IPictureMergerEvents events) {
		mEventsHandler = events;
	}
	
	/**
	 * Calling create again keeps the existing converter and returns true, whatever flag it is
	 * given. The boolean reaches native code as 1 or 0.
	 */
	public boolean create(boolean bIVR) {
		boolean retVal = true;
		if (mConverter == 0) {
			mConverter = createConverter(bIVR ? 1 : 0);
			if (mConverter == 0) {
				retVal = false;
			}
		}
		
		return retVal;
	}
	
	public void close() {
		// Resetting to 0 makes a repeated close a no-op and turns later calls into no-ops until
		// create runs again.
		if (mConverter != 0) {
			deleteConverter(mConverter);
			mConverter = 0;
		}
	}
	
	public void addSource(String sourcePath) {
		if (mConverter != 0) {
			// The list is created lazily and collects paths until a conversion finishes, then
			// starts again for the next batch.
			if (mCurrentHandledFiles == null) {
				mCurrentHandledFiles = new ArrayList<String>();
			}
			mCurrentHandledFiles.add(sourcePath);
			addSource(mConverter, sourcePath);
		}
	}
	
	public void setDestination(String destPath) {
		if (mConverter != 0) {
			setDestination(mConverter, destPath);
		}
	}
	
	public void start() {
		if (mConverter != 0) {
			new Thread(convertRunnable).start();
		}
	}
	
	public boolean isConverting() {
		if (mConverter != 0) {
			return isConverting(mConverter);
		}
		
		return false;
	}
	
	public double getConvertPercentDone() {
		if (mConverter != 0) {
			return getConvertPercentDone(mConverter);
		}
		
		return 0;
	}
	
	public void cancelConvertion() {
		if (mConverter != 0) {
			cancel(mConverter);
		}
	}
	
	private final Runnable convertRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mConverter != 0) {
				start(mConverter);
				// The list is detached before the callback so sources added later begin a new
				// batch. It is null if no source was added. The listener receives
				// onFinishedConvertion with no check of the conversion's outcome.
				ArrayList<String> handledFiles = mCurrentHandledFiles;
				mCurrentHandledFiles = null;
				if (mEventsHandler != null) {
					mEventsHandler.onFinishedConvertion(handledFiles);
				}
			}
		}
	};
	
	private static native void init();
	
	private static native int createConverter(int bIVR);
	
	private static native void deleteConverter(int converter);
	
	private static native void addSource(int converter, String sourcePath);
	
	private static native void setDestination(int converter, String destPath);
	
	private static native void start(int converter);
	
	private static native void cancel(int converter);
	
	private static native double getConvertPercentDone(int converter);
	
	private static native boolean isConverting(int converter);
}
