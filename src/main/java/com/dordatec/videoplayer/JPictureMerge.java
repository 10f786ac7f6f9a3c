package com.dordatec.videoplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Java handle to a native JPEG merger; the context is created lazily by the first input or output
 * setter.
 */
public class JPictureMerge {

	private int mContext = 0;
	private ArrayList<String> mCurrentHandledFiles;
	
	private Bitmap mWatermark;
	private BitmapPosition mOverlayPosition;
	
	private boolean mHaveWatermark, mNowWatermarking;
	
	static {
        System.loadLibrary("ffmpegutils");
    }
	
	private IPictureMergerEvents mEventsHandler;
	
	
	/**
	 * Runs on a background thread; clears the input list before the callback so the next run
	 * starts empty.
	 */
	private final Runnable mConvertionRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Blocks until the native conversion ends; zero means success.
			int retVal = convert(mContext);
			if(mEventsHandler != null) {
				ArrayList<String> currentFiles = mCurrentHandledFiles;
				mCurrentHandledFiles = null;
				if (retVal == 0) {					
					mEventsHandler.onFinishedConvertion(currentFiles);
				} else {
					// Errors are reported with an empty message.
					mEventsHandler.onError("");
				}

			}
		}
	};
	
	public JPictureMerge(IPictureMergerEvents handler) {
		mEventsHandler = handler;
		mHaveWatermark = false;
		mNowWatermarking = false;
	}
	
	public void setOverlayParameters(Bitmap wartamark, BitmapPosition pos){
		// Passing null turns watermarking off but keeps the old watermark and position.
		if(wartamark == null){
			mHaveWatermark = false;
			return;
		}
		mOverlayPosition = pos;
		mWatermark = wartamark;
		mHaveWatermark = true;
	}
	
	public void setEventsHandler(IPictureMergerEvents handler) {
		mEventsHandler = handler;
	}
	
	/**
	 * Adds list of inputs - inputs should be full path of input jpeg file
	 * @param files
	 * @return true is success, false otherwise
	 */
	public boolean addInputs(ArrayList<String> files) {
		// Returns before adding anything, so an ongoing conversion never receives inputs part way
		// through.
		if (isConverting()) {
			return false;
		}
		for (String file : files) {
			addInput(file);
		}
		return true;
	}
	
	/**
	 * Adds jpeg file as input
	 * @param file
	 * @return true is success, false otherwise
	 */
	public boolean addInput(String file) {
		if (isConverting()) {
			return false;
		}
		
		// Created lazily here; a zero result is not checked.
		if (mContext == 0) {
			mContext = create();
		}
		addInput(mContext, file);
		
		// This list is what watermarking rewrites and what the callback reports.
		if (null == mCurrentHandledFiles) {
			mCurrentHandledFiles = new ArrayList<String>();
		}
		mCurrentHandledFiles.add(file);
		
		return true;
	}
	
	/**
	 * Set output file
	 * @param output
	 */
	public void setOutput(String output) {
		if (mContext == 0) {
			mContext = create();
		}
		
		setOutput(mContext, output);
	}
	
	/**
	 * Set output format
	 * @param format
	 */
	public void setOutputParams(int format) {
		// Passing -1 for width and height leaves those output parameters unset.
		setOutputParams(format, -1, -1);
	}
	
	/**
	 * Set output format
	 * @param format
	 * @param width output width, -1 is not setting this parameter for the output
	 * @param height output height, -1 is not setting this parameter for the output
	 */
	public void setOutputParams(int format, int width, int height) {
		if (mContext == 0) {
			mContext = create();
		}
		
		setOutputParams(mContext, format, width, height);
	}
	
	/**
	 * Starts conversion on a new thread, watermarking the inputs first if required.
	 * Does nothing while converting or when there is no context.
	 */
	public void convert() {
		// Skips when no context exists, meaning no input or output was ever set.
		if (isConverting() == true || (mContext == 0) ) {
			return;
		}
		if(mHaveWatermark)
			watermarkToDoList();
		// Every call starts a new thread; the result arrives through mEventsHandler.
		new Thread(mConvertionRunnable).start();
	}
	
	/**
	 * Releases the native context
	 */
	public void destroy() {
		if (mContext != 0) {
			destroy(mContext);
			mContext = 0;
		}
	}
	
	/**
	 * retrieve conversion process state
	 * @return true if converting
	 */
	public boolean isConverting() {
		// While watermarking this reports false, even if the native side says it is converting.
		return ((mContext != 0) && (isConverting(mContext) == true) && !mNowWatermarking);
		
	}
	
	/**
	 * Retreive conversion progress in percentage
	 * @return
	 */
	public float getPercent() {
		if (mContext != 0) {
			return getPercent(mContext);
		}
		
		return 0;
	}
	
	/**
	 * Cancels the current conversion and releases the native context
	 */
	public void cancel() {
		if (mContext != 0) {
			cancel(mContext);
			// Cancelling also destroys the context, so inputs and output must be set again before
			// another run.
			destroy(mContext);
			mContext = 0;
		}
	}
	
	/**
	 * Finalizes the output file and releases the native context
	 */
	public void finalizeFile() {
		if (isConverting() == true || (mContext == 0) ) {
			return;
		}
		// Finalizes, then releases; the context cannot be reused afterwards.
		finalizeFile(mContext);
		
		destroy(mContext);
		mContext = 0;
	}
	
	private static native int create();
	
	private static native void destroy(int context);
	
	private static native void addInput(int context, String source);
	
	private static native void setOutput(int context, String output);
	
	private static native void setOutputParams(int context, int format, int width, int height);
	
	private static native int convert(int context);
	
	private static native boolean isConverting(int context);
	
	private static native float getPercent(int context);
	
	private static native void cancel(int context);
	
	private static native void finalizeFile(int context);
	
	private void watermarkToDoList(){
		mNowWatermarking = true;
		Log.v("Watermarker", "Started");
		
		BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
        bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A null list throws here if a watermark is set but no input was ever added.
		for(String currentHandledFile : mCurrentHandledFiles){
			if(currentHandledFile.startsWith("file:"))
				currentHandledFile = currentHandledFile.substring(5, currentHandledFile.length());

			// Returns null for an unreadable file; that file is skipped and keeps no watermark.
			Bitmap currentHandledBitmap = BitmapFactory.decodeFile(currentHandledFile, bitmapFatoryOptions);
			if (currentHandledBitmap == null) {
				Log.e("Watermarker", "file " + currentHandledFile + " could not be decoded");
				continue;
			}
			BitmapOverlay watermarker = new BitmapOverlay(currentHandledBitmap, mWatermark, mOverlayPosition);
			Bitmap watermarked = watermarker.getWatermarked();
			
			try {
				FileOutputStream stream2File = new FileOutputStream(currentHandledFile);
				// Overwrites the input file in place as a JPEG at quality 100.
				watermarked.compress(Bitmap.CompressFormat.JPEG, 100, stream2File);                    

				stream2File.close();
				Log.v("Watermarker", "file " + currentHandledFile + " has been watermarked");
			} catch (FileNotFoundException e) {
				// A failed write is only printed; the loop moves on and that file keeps no
				// watermark.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		Log.v("Watermarker","Done");
		mNowWatermarking = false;
	}
}
