package com.dordatec.videoplayer;

import android.graphics.Bitmap;

/**
 * Common interface of the video players
 */
public interface IVideoPlayer {

    /**
     * Time without data before the stream counts as stalled, in milliseconds.
     */
    void streamSetNoDataTimeoutLength(long timeoutMs);
    /**
	 * Sets event listener to an object of OnVideoViewPlayingStateListener type
	 * @param listener
	 */
	void setEventListener(OnVideoViewPlayingStateListener listener);
	
	/**
	 * Set the URL of the stream (before the player is started)
	 * @param url
	 */
	void streamSetUrl(String url);

    /**
     * Custom ratio value, passed in megabits per second.
     */
    void streamSetCustomRatio(float mbps);
	
	/**
	 * jump (seek) to given second (seconds that were played from beginning of video)
	 * @param seconds int for seconds
	 */
	void streamJumpToSecond(int seconds);
	
	/**
	 * Jump to given frame number
	 * @param frameNumber
	 */
	void streamJumpToFrame(int frameNumber);
	
	/**
	 * Get the current PTS
	 * @return
	 */
    double streamGetTimeStamp();
	
	/**
	 * Set buffer times - set before the video player is started
	 * @param milis miliseconds to hold buffered video
	 * @param buf
	 */
	void streamSetBufferTime(int milis, int buf);
	
	/**
	 * Set jump type
	 * @param bufferType
	 */
	void streamSetJumpType(StreamJumpType bufferType);

    /**
     * How many frames of latency the player keeps behind the live stream.
     */
    void streamSetLatencyNumOfFrames(int numFrames);
	
	/**
	 * Get time video player spend to play the stream
	 * @return
	 */
	int streamGetSeconds();

    /**
     * Resolution of the stream currently playing.
     */
    StreamResolution streamGetResolution();
	
	/**
	 * Get the stream FPS
	 * @return
	 */
	double streamGetFps();

    /**
     * Bitrate of the stream currently playing.
     */
    double streamGetBitrate();

    /**
     * Duration of one frame in the stream currently playing.
     */
    double streamGetFrameDuration();

    /**
     * Average latency measured while playing the stream.
     */
    double streamGetAverageLatency();

	/**
	 * Set playback speed
	 * @param outFps
	 */
	void streamSetPlaybackSpeed(float outFps);
	
	/**
	 * Mute audio track
	 * @param muted
	 */
	void streamSetMuteAudioTrack(boolean muted);
	
	/**
	 * Start playing the stream
	 */
	void streamStartPlaying();

    /**
     * Turns audio output on or off for playback.
     */
    void streamSetPlayAudio(boolean playAudio);
	
	/**
	 * Stop playing the stream
	 */
	void streamStopPlaying();
	
	/**
	 * Pauses playback; streamResumePlaying continues it.
	 */
	void streamPausePlaying();
	
	void streamResumePlaying();
	
	/**
	 * Attach new stream manager to the video player
	 * @param newStreamManager
	 */
	void streamAttachManagerToWindow(StreamManager newStreamManager);
	
	/**
	 * Detaches the current stream manager and returns it so it can be attached to another player.
	 */
	StreamManager streamDetachFromWindow();
    
    /**
     * Log messages
     * @param log enable or disable 
     */
	void streamLogMessages(boolean log);

    /**
     * Enables logging and caps the number of messages kept.
     */
    void streamLogMessage(boolean log, int maxMessageCount);

    void streamLowLogMessage(boolean log);

    /**
     * Transport choice; set it before playback starts.
     */
    void streamSetTransportTcp();

    void streamSetTransportUdp();

    /**
     * 
     * @return actual audio stream sample rate
     */
	int streamGetAudioSampleRate();

    /**
     * 
     * @return audio stream encoding
     */
	int streamGetAudioEncoding();

    /**
     * 
     * @return actual num of channels in audio stream
     */
	int streamGetAudioChannelsNum();
	
	int streamGetAudioBufferTime();
	
	int streamGetVideoBufferTime();

    /**
     * Set output resolution
     * @param resolution
     */
    void streamSetOutputResolution(StreamResolution resolution);

	/**
	 * @return bitmap of the current frame
	 */
	Bitmap streamGetScreenShot();

	/**
	 * Lifecycle hooks the hosting activity must forward.
	 */
	void onActivityResumed();
	
	void onActivityPaused();

    /**
     * Amount of stream data to read when probing the stream format.
     */
    void setStreamProbeSize(int probeSize);
}
