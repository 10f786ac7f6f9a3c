/*
 * Ties a MediaPlayer to the texture's Surface and zooms the picture through the view's transform.
 * openVideo needs both a URI and a surface and runs from setVideoURI and from
 * onSurfaceTextureAvailable, so until both are present neither call opens anything. Until the
 * player is prepared, start, pause and seekTo only record what to do, and onPrepared applies the
 * seek, calls the caller's listener and then starts if asked. Losing the surface releases the
 * player; a surface coming back reopens the same URI unless stopPlayback cleared it.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video on a texture, with pinch to zoom (1x to 4x) when zoom is enabled.
 */
public class TouchTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final float MAX_ZOOM = 4f;

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private Uri mUri;
    /**
     * start, pause, isPlaying, seekTo and the duration and position getters check this before
     * touching mMediaPlayer.
     */
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    /**
     * 0 means no pending seek, so seekTo(0) before preparing is the same as not seeking.
     */
    private int mSeekWhenPrepared;
    private int mBufferPercentage;
    private boolean mZoomEnabled = true;
    private float mCurrentZoom = 1f;
    private final ScaleGestureDetector mScaleDetector;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private OnZoomChange mOnZoomChange;

    public interface OnZoomChange {
        void onZoomChange(float currentZoom);
    }

    public TouchTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale step multiplies the current zoom: at 2x a factor of 1.5 gives 3x, and
                // a factor of 3 gives 6x, clamped to 4x.
                setZoom(mCurrentZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
        // Set even when playing starts now, so a player reopened on a new surface starts by itself
        // too.
        mStartWhenPrepared = true;
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mStartWhenPrepared = false;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public int getDuration() {
        // -1 stands for no duration known yet.
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    public void stopPlayback() {
        release();
        mUri = null;
        mStartWhenPrepared = false;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnZoomChange(OnZoomChange onZoomChange) {
        mOnZoomChange = onZoomChange;
    }

    public boolean isZoomEnabled() {
        return mZoomEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        mZoomEnabled = zoomEnabled;
        if (!zoomEnabled) {
            // Turning zoom off snaps back to 1x and reports that to the zoom listener.
            setZoom(1f, 0, 0);
        }
    }

    public float getCurrentZoom() {
        return mCurrentZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mZoomEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        // With zoom on the whole gesture is claimed, so the scale detector keeps getting the
        // pointer events that follow.
        return super.onTouchEvent(event) || mZoomEnabled;
    }

    private void setZoom(float zoom, float focusX, float focusY) {
        mCurrentZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        Matrix matrix = new Matrix();
        // Built fresh each time, so the transform holds only the clamped zoom around the latest
        // focus point.
        matrix.setScale(mCurrentZoom, mCurrentZoom, focusX, focusY);
        setTransform(matrix);
        invalidate();
        if (mOnZoomChange != null) {
            mOnZoomChange.onZoomChange(mCurrentZoom);
        }
    }

    private void openVideo() {
        if (mUri == null || mSurface == null) {
            return;
        }
        // Any earlier player is released first, so at most one player holds the surface.
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    if (mSeekWhenPrepared != 0) {
                        mp.seekTo(mSeekWhenPrepared);
                    }
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mp);
                    }
                    if (mStartWhenPrepared) {
                        mp.start();
                    }
                }
            });
            // The completion listener may be null here; setOnCompletionListener also updates a
            // live player.
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false when no listener is set lets MediaPlayer go on to call the
                    // completion listener.
                    return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
                }
            });
            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    mBufferPercentage = percent;
                }
            });
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures while setting up, such as a bad URI, reach the error listener as
            // MEDIA_ERROR_UNKNOWN.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cleared even with no player, so the getters fall back to their not-ready values.
        mPrepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        mSurface = null;
        // True tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
