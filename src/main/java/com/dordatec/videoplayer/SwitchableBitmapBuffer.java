/*
 * Triple-buffers decoded frames across three SequencedBitmaps addressed by three index slots that
 * always hold a permutation of 0, 1 and 2. postDecode swaps the decoder input and output and marks
 * the output valid. preRender swaps output with renderer input only when that output is valid,
 * then marks it invalid. init must run first; until then, getters return null.
 */
package com.dordatec.videoplayer;

import android.graphics.Bitmap;

public class SwitchableBitmapBuffer implements BitmapBuffer {

	
	
	public SwitchableBitmapBuffer() {
	}
	
	private SequencedBitmap [] sequencedBitmaps;
	final Object lock = new Object();
	

	Bitmap cache;
	
	private static long sCounter=2; 

	
	private int lockedBitmap=2;

	
	int decoderInputIndex=0;
	int decoderOutputIndex=1;
	int rendererInputIndex=2;

	
	@Override
	public void init(int width, int height) 
	{
	

		
	    // Each call replaces all three bitmaps and leaves the index slots unchanged.
	    sequencedBitmaps = new SequencedBitmap[3];

		sequencedBitmaps[0] = new SequencedBitmap(width, height, 0);
		sequencedBitmaps[1] = new SequencedBitmap(width, height, 0);
		sequencedBitmaps[2] = new SequencedBitmap(width, height, 0);
		
		

	}


	

	@Override
	public synchronized SequencedBitmap getDecoderInput() 
	{
		
		if (sequencedBitmaps!=null){
			SequencedBitmap ret = sequencedBitmaps[decoderInputIndex];
			return ret;
		}
		return null;
		
	}

	
	@Override
	public synchronized SequencedBitmap getDecoderOutput() 
	{
		if (sequencedBitmaps!=null){
			
			SequencedBitmap ret = sequencedBitmaps[decoderOutputIndex];
			return ret;
		}
		return null;
	}

	
	@Override
	public synchronized SequencedBitmap getRendererInput() 
	{
		if (sequencedBitmaps!=null){
			SequencedBitmap ret = sequencedBitmaps[rendererInputIndex];
			return ret;
		}
		return null;
		
	}

	
	@Override
	public synchronized void preDecode() 
	{


	}

	public void reset(){
		
	}

	



	

	@Override
	public synchronized void postDecode() 
	{
		 synchronized(lock){
		
		// E.g. indices (input 0, output 1, renderer 2) become (1, 0, 2), and bitmap 0 is marked
		// valid.
		int t = decoderInputIndex;
		decoderInputIndex = decoderOutputIndex;
		decoderOutputIndex=t;
		 
		if (sequencedBitmaps!=null){
			sequencedBitmaps[decoderOutputIndex].setValid(true);
		}
		
		 }
		
	}

	
	@Override
	public synchronized void preRender() 
	{
		synchronized(lock){
			
			// Without a new decoded frame since the last swap, the renderer keeps its current
			// bitmap. From (1, 0, 2), this swap gives output 2, renderer 0, and marks bitmap 2
			// invalid.
			if (( sequencedBitmaps!=null)&&(sequencedBitmaps[decoderOutputIndex].isValid())){
					
					int t = decoderOutputIndex;
					decoderOutputIndex = rendererInputIndex;
					rendererInputIndex=t; 
					sequencedBitmaps[decoderOutputIndex].setValid(false);
			}
		}
		
		if (sequencedBitmaps!=null){
			
			// The renderer's bitmap is kept in cache after every preRender, whether or not a swap
			// happened.
			cache = sequencedBitmaps[rendererInputIndex].getBitmap();
		}
		
	}

	
	@Override
	public synchronized void postRender(){
	    
	}
	
	public synchronized void postRender(Bitmap b)
	{
		Bitmap t=cache;
		
	}




	@Override
	public synchronized void prettyPrint() 
	{
		
		
	}




	@Override
	public void release() {
		
		// Requires init to have run, since the array is iterated without a null check.
		for(SequencedBitmap bitmap : sequencedBitmaps){
			bitmap.getBitmap().recycle();
		}
	}

}
