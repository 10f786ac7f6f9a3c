/*
 * Builds a Gson instance that writes DeleteRemoteControlRequest through its custom adapter and
 * pretty-prints all output. Each call creates a new instance.
 */
package com.zentetor.consumer.fx.utils.gson;

import com.zentetor.consumer.fx.communication.requests.camera.DeleteRemoteControlRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class FlirGsonBuilder {

    public static Gson createGenericGsonObject() {

        GsonBuilder builder = new GsonBuilder();

        // register the custom type adapters
        builder.registerTypeAdapter(DeleteRemoteControlRequest.class, new DeleteRemoteControlRequestTypeAdapter());

        // set pretty printing
        builder.setPrettyPrinting();

        return builder.create();
    }
}
