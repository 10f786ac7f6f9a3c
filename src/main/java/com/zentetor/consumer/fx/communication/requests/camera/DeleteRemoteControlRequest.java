/*
 * Remote-control request that gives the action to RemoteControlRequest and keeps the Recordable
 * items to delete, read back through getFilesToDelete.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksBaseFragment;

import java.util.ArrayList;

public class DeleteRemoteControlRequest extends RemoteControlRequest {


    private ArrayList<PlaybacksBaseFragment.Recordable> mToDelete;


    public ArrayList<PlaybacksBaseFragment.Recordable> getFilesToDelete()
    {
        return mToDelete;
    }

    public DeleteRemoteControlRequest(Actions action, ArrayList<PlaybacksBaseFragment.Recordable> toDelete)
    {
        super(action);
        // Keeps the caller's list itself, so later changes to it show through getFilesToDelete.
        this.mToDelete = toDelete;
    }

}
