/*
 * Declares a bitmap pool: init and release size and free it, three getters hand out
 * SequencedBitmap slots, and pre/post calls bracket decoding and rendering.
 */
package com.dordatec.videoplayer;

public interface BitmapBuffer {
	public void preDecode();
	public void postDecode();
	public void preRender();
	public void postRender();
	public SequencedBitmap getDecoderInput();
	public SequencedBitmap getDecoderOutput();
	public SequencedBitmap getRendererInput();
	public void init(int numBuffers, int bitmapSize);
	public void release();
	public void prettyPrint();
}
