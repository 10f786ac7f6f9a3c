/*
 * Shows the cameras from CameraManager's sorted list as one row each, with an add-camera footer
 * below them. When there are none, it hides the list and shows an empty view with its own add
 * button. buildListCameraView and buildListEmptyView each swap the adapter's data and which of the
 * two views is visible. Both rely on initUi having found those views first.
 */
package com.zentetor.consumer.fx.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.views.CameraListItemModel;

import java.util.ArrayList;

/**
 * The phone's camera list: a row per camera, and a button to add one under the list (or alone,
 * when there is none yet).
 */
public class CameraListFragment extends BaseCameraListFragment {

    private ListView mCamerasList;
    private View mEmptyView;
    /**
     * Created once with the fragment, so later updates only swap the data through setCameras while
     * the ListView keeps the same adapter.
     */
    private final CamerasAdapter mAdapter = new CamerasAdapter();

    public CameraListFragment() {
    }

    @Override
    protected int getLayoutID() {
        return R.layout.camera_list_fragment;
    }

    @Override
    protected void initUi(View view) {
        super.initUi(view);
        mCamerasList = (ListView) view.findViewById(R.id.connected_cameras_list);
        mEmptyView = view.findViewById(R.id.empty_list_view);
        // Inflated with no parent because addFooterView attaches it to the list.
        View footer = View.inflate(getActivity(), R.layout.tablet_camera_list_footer, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer passes false and the empty view's button passes true; that argument
                // is the only difference between the two add paths.
                addNewCamera(false);
            }
        });
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        mCamerasList.addFooterView(footer);
        mCamerasList.setAdapter(mAdapter);
        view.findViewById(R.id.add_first_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCamera(true);
            }
        });
    }

    @Override
    protected void buildListCameraView() {
        // The adapter keeps the list it is given as its own, and notifies the ListView to redraw.
        mAdapter.setCameras(CameraManager.getInstance().getSortedCameras());
        mEmptyView.setVisibility(View.GONE);
        mCamerasList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void buildListEmptyView() {
        // An empty list clears the rows, so the hidden list holds no cameras from before.
        mAdapter.setCameras(new ArrayList<Camera>());
        mCamerasList.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void openSettings() {
        // Replaces the contents of R.id.container with the settings and records it on the back
        // stack, so Back returns to this list.
        getFragmentManager().beginTransaction().replace(R.id.container, new AppSettingsFragment())
                .addToBackStack(null).commit();
    }

    private class CamerasAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount is 0 before the first setCameras.
         */
        private ArrayList<Camera> mCameras = new ArrayList<Camera>();

        /**
         * notifyDataSetChanged makes the ListView call getCount and getView again for the new
         * list.
         */
        void setCameras(ArrayList<Camera> cameras) {
            mCameras = cameras;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCameras.size();
        }

        @Override
        public Camera getItem(int position) {
            return mCameras.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay attached to a camera across
            // setCameras calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row stays bound to the camera it was made for, so rows are not reused.
            return CameraListItemModel.createCameraUiModel(null, getItem(position), CameraListFragment.this, position);
        }
    }
}
