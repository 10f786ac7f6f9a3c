/*
 * Demo screen with two buttons: one hands the camera purchase URL from the marketing manager to an
 * ACTION_VIEW intent and records the referral, the other ends the host activity with RESULT_OK.
 */
package com.zentetor.consumer.fx.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Toaster;

import java.util.HashMap;

public class DemoAccessoriesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.demo_new_accessories_fragment, container, false);
        initUi(v);
        return v;
    }

    private void initUi(View v) {
        v.findViewById(R.id.demo_get_camera_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("Camera demo Event", "Demo Get camera pressed");
                FlirMarketingManager flirMarketingManager = FlirMarketingManager.getInstance();
                // The link is used only when the manager is initialized and supplies a non-null
                // URL; every other case ends in the unavailable toast.
                if(flirMarketingManager.isInitialized()){
                    String link = flirMarketingManager.getMarketingInfo().getCameraPurchaseURL();
                    if (link != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        // After the view intent starts, a "WebReference" event records "Demo" as
                        // referrer together with the URL.
                        HashMap<String, String> eventArgs = new HashMap<>();
                        eventArgs.put("Refer", "Demo");
                        eventArgs.put("url", link);
                        PandaHelper.send("WebReference", eventArgs);
                        // Returning here skips the toast below.
                        return;
                    }
                }
                Toaster.show(R.string.marketing_data_unavailable);
            }
        });

        v.findViewById(R.id.demo_watch_again_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is set before finish so the calling activity receives RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

}
