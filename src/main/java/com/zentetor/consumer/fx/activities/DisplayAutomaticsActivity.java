/*
 * Shows camera timeline recordings in the swipeable player inherited from the manual-recordings
 * screen, and replaces how more items are fetched and how each page is built. Each fetch covers a
 * window that ends now and reaches back the number of hours given in the intent. A page of fewer
 * than 20 results ends paging.
 */
package com.zentetor.consumer.fx.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.communication.requests.bralelor.GetTimeLineRequest;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLineResponse;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksBaseFragment;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.ISO8601;

import java.util.ArrayList;
import java.util.Calendar;

public class DisplayAutomaticsActivity extends DisplayManualsActivity {

	public static final String RECORDING_RETENTION = "RECORDING_RETENTION";
	/**
	 * Hours of history to query, read from RECORDING_RETENTION. It is 0 when the extra is absent,
	 * which makes the window start and end at the same instant.
	 */
	private int mRetention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mRetention = getIntent().getIntExtra(RECORDING_RETENTION, 0);
	}

	@Override
	protected Fragment createFragment(ItemModel item) {

		Fragment fragment = super.createFragment(item);
		// Hands the player the full timeline entry. The cast requires every recordable on this
		// screen to be a RecordingInfo.
		fragment.getArguments().putSerializable("RECORDING_INFO", ((GetTimeLineResponse.GetTimeLineResponseBody.RecordingInfo) item.getRecordable()));
		return fragment;
	}

	@Override
	protected String getThumbnail(final ItemModel item) {

		// The thumbnail string is used as is, without the tunnel url prefix that the parent adds.
		return item.getRecordable().getThumbnail();
	}

	@Override
	protected String getUrl(PlaybacksBaseFragment.Recordable recordable) {

		// Every item model on this screen therefore gets a null url, and the "url" argument of its
		// page is null.
		return null;
	}

	@Override
	protected void requestMoreItems() {

		Calendar calendar = Calendar.getInstance();
		String endTime = ISO8601.fromCalendar(calendar);

		// With mRetention 24, the start is exactly 24 hours before endTime, because both come from
		// the same Calendar.
		calendar.add(Calendar.HOUR_OF_DAY, -mRetention);
		String startTime = ISO8601.fromCalendar(calendar);

		GetTimeLineRequest getTimeLineRequest = new GetTimeLineRequest(mItems.size(), mCamera.getId(), Integer.parseInt(mCamera.getChannelId()), startTime, endTime);

		RequestsManager.getInstance().getTimeLine(getTimeLineRequest, null, new RequestListener<GetTimeLineResponse>() {
			@Override
			public void onRequestSucceeded(GetTimeLineResponse response) {

				// Recording times are shifted with the camera's time zone before they are turned
				// into pages.
				response.addTimeZoneToVideosTime(mCamera.getCameraStatus().getTimeZone());
				if (response.getRecordings().size() == 0) {
					onAllItemsLoaded();
				} else {
					addItems(new ArrayList<PlaybacksBaseFragment.Recordable>(response.getRecordings()));
					// A page shorter than 20 is taken as the last one. With 20 results the
					// placeholder stays for another fetch; with 13 the items are added and then
					// paging ends.
					if (response.getRecordings().size() < 20) {
						onAllItemsLoaded();
					}
				}
			}

			@Override
			public void onRequestFailed(VolleyError error) {

				onRequestMoreItemsFailed();
			}
		});
	}
}
