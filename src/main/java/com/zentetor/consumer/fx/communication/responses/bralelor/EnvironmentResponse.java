/*
 * Gson reads the file's "environments" array into configurations; the list starts empty, so a file
 * without that key gives an empty list.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;
import com.zentetor.consumer.fx.communication.entities.EnvironmentConfiguration;

import java.util.ArrayList;

/**
 * The environments file: one configuration per app bundle and version.
 */
public class EnvironmentResponse {

    @SerializedName("environments")
    private ArrayList<EnvironmentConfiguration> mEnvironments = new ArrayList<EnvironmentConfiguration>();

    public ArrayList<EnvironmentConfiguration> getEnvironments() {
        return mEnvironments;
    }
}
