/*
 * Lets the user pick the camera's LED state. Green starts an internet check whose result chooses
 * the next screen through the base class defaults, while orange goes straight to
 * TroubleshootSteadyOrangeFragment. A looping camera animation runs between onStart and onStop.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.ScreenUtils;

public class TroubleshootMainFragment extends TroubleshootBaseFragment {

    private ImageView mAnimatedCameraView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = ScreenUtils.inflateCorrectViewForFragment(inflater, container, R.layout.troubleshoot_main_fragment, R.layout.tablet_black_margins);
        initUi(view);
        return view;
    }

    private void initUi(View view) {
        mAnimatedCameraView = (ImageView) view.findViewById(R.id.camera_animation_view);

        view.findViewById(R.id.troubleshoot_main_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, success leads to TroubleshootSteadyGreenYesFragment and
                // failure leads to TroubleshootSteadyGreenNoFragment.
                checkConnectionToInternet(null);
            }
        });

        view.findViewById(R.id.troubleshoot_main_orange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTroubleshootListener.onFragmentSwitch(new TroubleshootSteadyOrangeFragment());
            }
        });
        TextView ledLightTitleText = (TextView) view.findViewById(R.id.choose_led_light_title_text);
        // getDimensionPixelSize already returns pixels, so the unit is set to PX; the default SP
        // unit would scale the value a second time.
        ledLightTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX
                , getResources().getDimensionPixelSize(R.dimen.troubleshoot_title_size)
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // The drawable is set again on every start, and the AnimationDrawable casts here and in
        // onStop depend on camera_animation being an animation list.
        mAnimatedCameraView.setImageResource(R.drawable.camera_animation);
        ((AnimationDrawable) mAnimatedCameraView.getDrawable()).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((AnimationDrawable) mAnimatedCameraView.getDrawable()).stop();
    }

}
