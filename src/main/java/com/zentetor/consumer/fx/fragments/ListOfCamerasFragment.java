/*
 * Shows the sorted cameras from CameraManager in a DraggableItemsListView, with a footer row at
 * the end, and reports taps to an OnItemSelectedListener. onCreateView adds the footer, fills the
 * list and installs the click handler. refreshCameraList can be called again later to rebuild the
 * list with a new adapter.
 */
package com.zentetor.consumer.fx.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.views.DraggableItemsListView;
import com.zentetor.consumer.fx.views.DraggableListAdapter;

import java.util.ArrayList;

public class ListOfCamerasFragment extends Fragment {
	private static final String LOG_TAG = "ListOfCamerasFragment";

	public interface OnItemSelectedListener {
		void onItemSelected(Camera camera, View view);
		void onFooterSelected();
	}

	private DraggableItemsListView mDraggableItemsListView;
	private DraggableListAdapter mAdapter;
	private OnItemSelectedListener mOnItemSelectedListener;
	/**
	 * Copy of the camera list taken at the last refresh.
	 */
	ArrayList<Camera> mCameras;

	public ListOfCamerasFragment() {
	}

	public void setOnItemSelected(OnItemSelectedListener onItemSelectedListener) {
		mOnItemSelectedListener = onItemSelectedListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_list_of_cameras, container, false);
		mDraggableItemsListView = (DraggableItemsListView) rootView
				.findViewById(R.id.draggable_list);
		mDraggableItemsListView.addFooterView(getFooterView());
		refreshCameraList();
		mDraggableItemsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapter, View view,
							int index, long id) {
						if (mOnItemSelectedListener != null) {
							// There are no header views, so positions 0 to count-1 are cameras and
							// position count is the footer; for example, with 3 cameras, index 3
							// is a footer tap.
							if (index >= 0 && index < mAdapter.getCount()) {
								mOnItemSelectedListener.onItemSelected(mAdapter
										.getItem(index), view);
							}
							if (index == mAdapter.getCount()) {
								mOnItemSelectedListener.onFooterSelected();
							}
						}
					}
				});
		return rootView;
	}

	/**
	 * Needs the list view created in onCreateView, so it must not run before the view exists. Each
	 * call swaps in a new adapter filled with a fresh copy of the sorted cameras.
	 */
	public void refreshCameraList() {
		mAdapter = new DraggableListAdapter(getActivity(), 0);
		mCameras = new ArrayList<Camera>(CameraManager.getInstance()
				.getSortedCameras());
		mAdapter.addAll(mCameras);
		mDraggableItemsListView.setAdapter(mAdapter);
	}

	private View getFooterView() {
		View view = View.inflate(getActivity(),
				R.layout.tablet_camera_list_footer, null);
		return view;
	}

}
