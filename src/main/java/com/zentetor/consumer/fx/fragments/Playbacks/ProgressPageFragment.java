/*
 * Fragment whose view is only the small fixed-size progress bar layout, inflated without attaching
 * so that the fragment manager adds it to the container.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;

public class ProgressPageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.custom_progress_bar_small_fixed_size, container,false); 
	}
}
