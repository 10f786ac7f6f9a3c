/*
 * Holds a video URL and an image URL, set once through the constructor, which takes the video URL
 * first.
 */
package com.zentetor.consumer.fx.entities;

public class RecapPlayableObject {

    private String mImage;
    private String mVideoURL;

    public RecapPlayableObject(String videoURL, String imageURL) {
        mVideoURL = videoURL;
        mImage = imageURL;
    }

    public String getVideoURL() {
        return mVideoURL;
    }

    public String getImageURL() {
        return mImage;
    }
}
