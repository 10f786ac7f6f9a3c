/*
 * Serializes a DeleteRemoteControlRequest for Gson as one JSON object: an "action" member first,
 * then one "file" member per entry of getFilesToDelete(), in list order.
 */
package com.zentetor.consumer.fx.utils.gson;

import com.zentetor.consumer.fx.communication.requests.camera.DeleteRemoteControlRequest;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksBaseFragment;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DeleteRemoteControlRequestTypeAdapter extends TypeAdapter<DeleteRemoteControlRequest> {

    @Override
    public void write(JsonWriter writer, DeleteRemoteControlRequest requestObject) throws IOException {
        writer.beginObject();
        writer.name("action").value(requestObject.getAction());
        // Example: with two entries the output is {"action": ..., "file": uri1, "file": uri2}, and
        // an empty list leaves only "action".
        for(PlaybacksBaseFragment.Recordable fileToDelete : requestObject.getFilesToDelete()) {
            writer.name("file").value(fileToDelete.getUri());
        }
        writer.endObject();
    }

    @Override
    public DeleteRemoteControlRequest read(JsonReader reader) throws IOException {
        return null;
    }
}
