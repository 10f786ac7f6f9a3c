/*
 * Shows a camera's cloud subscription state in the settings screen and lets the user enable or
 * suspend a basic plan. onCreateView reads the SettingsInfo from the arguments first, because
 * initUi, updateUi and getPlanName all read mSettings. It then builds the labels and, for plans
 * other than basic that have a plan id, fetches the plan description asynchronously into the type
 * label. Toggling the switch sends a status update request, after a confirmation dialog when
 * turning it off. On success the camera's enabled flag is updated and the labels are redrawn; on
 * failure the switch is reverted without firing its listener.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.bralelor.ServicePlanStatusUpdateRequest;
import com.zentetor.consumer.fx.communication.responses.bralelor.ServicePlanResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.UserListAssetsResponse;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.listeners.BraleLorRequestListener;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.ToggleImageButton;

import java.util.HashMap;

public class CameraSubscriptionFragment extends SettingsBaseFragment {

    private ToggleImageButton mSubscriptionToggleButton;
    private SettingsInfo mSettings;
    private TextView mSubscriptionInfo;
    private TextView mSubscriptionLearnMore;
    private TextView mSubscriptionType;
    private TextView mSubscriptionTitle;
    private ImageView mSubscriptionImage;
    /**
     * Set once the settings arguments are read; sendEvent drops analytics events until then.
     */
    private boolean mIsSettingsInitialized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_subscription_fragment, container, false);
        // Must run before initUi and getPlanName, since both dereference mSettings.
        setSettings();
        initUi(view);
        getPlanName();
        return view;
    }

    private void getPlanName() {
        // Only plans other than basic are looked up by id; a basic plan takes its name from the
        // account data in onEnabledSubscription, and a missing account or plan id skips the
        // request.
        if(!mSettings.getCamera().hasBasicPlan() && mSettings.getCamera().getUserAccountData() != null && mSettings.getCamera().getUserAccountData().getServicePlanId() != null) {
            RequestsManager.getInstance().getServicePlan(mSettings.getCamera().getUserAccountData().getServicePlanId(), new BraleLorRequestListener<ServicePlanResponse>(ServicePlanResponse.class) {
                @Override
                public void onRequestSucceeded(ServicePlanResponse servicePlanResponse) {
                    // Arrives after onCreateView has returned, so it overwrites whatever updateUi
                    // put in the type label; network and logical failures leave the label
                    // unchanged.
                    mSubscriptionType.setText(servicePlanResponse.getBody().getPlanData().getDescription());
                }

                @Override
                public void onRequestNetworkFailed(VolleyError error) {}

                @Override
                public void onRequestLogicallyFailed(ServicePlanResponse anObject) {}
            });
        }
    }

    private void setSettings() {
        // Throws if the fragment was created without arguments; the value under SETTINGS_KEY is
        // cast directly to SettingsInfo.
        mSettings = (SettingsInfo)getArguments().get("SETTINGS_KEY");
        mIsSettingsInitialized = true;
    }

    protected void sendEvent(String category, String action) {
        if(mIsSettingsInitialized) {
            GoogleAnalyticsTracker.sendEvent(category, action);
        }
    }

    private void initUi(View view) {

        mSubscriptionTitle = ((TextView)view.findViewById(R.id.subscription_title));
        mSubscriptionInfo = ((TextView)view.findViewById(R.id.subscription_info));
        mSubscriptionType = ((TextView)view.findViewById(R.id.subscription_type));
        mSubscriptionLearnMore = ((TextView)view.findViewById(R.id.subscription_learn_more));
        mSubscriptionImage = ((ImageView)view.findViewById(R.id.subscription_image));

        // Runs before the toggle is wired, so the labels reflect the stored plan state first.
        updateUi();

        mSubscriptionToggleButton = (ToggleImageButton)view.findViewById(R.id.toggle_subscription_button);
        // The toggle appears only for basic plans, the one case where updateUi's outcome depends
        // on the enabled flag.
        mSubscriptionToggleButton.setVisibility(mSettings.getCamera().hasBasicPlan() ? View.VISIBLE : View.GONE);
        // Sets the initial checked state with the listener detached, so opening the screen sends
        // no request.
        toggleSubscriptionButton(mSettings.getCamera().isBasicSubscriptionEnabled());

        mSubscriptionLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent("Camera Settings Event", "Settings LearnMore pressed");

                // Without loaded marketing info the tap only records the analytics event.
                if(FlirMarketingManager.getInstance().isInitialized()) {
                    String recapDemoURL = FlirMarketingManager.getInstance().getMarketingInfo().getRecapDemoURL();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(recapDemoURL));
                    startActivity(i);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Refer", "CameraSettings");
                    params.put("url", recapDemoURL);
                    PandaHelper.send("WebReference", params);
                }

            }
        });
    }

    private void updateUi() {

        // No plan always shows the disabled texts, other plans always the enabled ones, and a
        // basic plan follows its enabled flag; for example a basic plan with the flag off shows
        // the no-subscription texts and an empty type label.
        switch (mSettings.getCamera().getServicePlan()) {

            case NO_PLAN: {
                //No service plan case:
                onDisabledSubscription();
                break;
            }
            case BASIC: {
                //Basic service plan case:

                if(mSettings.getCamera().isBasicSubscriptionEnabled()) {//basic mode enabled
                    onEnabledSubscription();
                } else {// basic mode disabled
                    onDisabledSubscription();
                }
                break;
            }
            case OTHER: {
                //Other service plan case:
                onEnabledSubscription();
                break;
            }

        }
    }

    private void onEnabledSubscription() {
        mSubscriptionTitle.setText(R.string.flir_cloud);
        mSubscriptionInfo.setText(R.string.subscription_info_text);
        mSubscriptionImage.setImageResource(R.drawable.ic_subsciption);

        if(mSettings.getCamera().hasBasicPlan()) {
            mSubscriptionType.setText(mSettings.getCamera().getUserAccountData().getSubscriptionName());
        }

        // Learn more is hidden only when the camera has a service plan that is not basic; with a
        // basic plan or no plan it stays visible.
        mSubscriptionLearnMore.setVisibility(!mSettings.getCamera().hasBasicPlan() && mSettings.getCamera().hasServicePlan() ? View.GONE : View.VISIBLE);
    }

    private void onDisabledSubscription() {
        mSubscriptionTitle.setText(R.string.no_subscription);
        mSubscriptionInfo.setText(R.string.no_subscription_info_text);
        mSubscriptionImage.setImageResource(R.drawable.ic_no_subsciption);
        // Clears any plan name left over from an earlier enabled state.
        mSubscriptionType.setText("");
        mSubscriptionLearnMore.setVisibility(!mSettings.getCamera().hasBasicPlan() && mSettings.getCamera().hasServicePlan() ? View.GONE : View.VISIBLE);
    }

    private void toggleSubscriptionButton(boolean enabled) {
        // Detaching the listener while setting the state keeps programmatic changes from looping
        // back into another request or dialog.
        mSubscriptionToggleButton.setOnCheckedChangeListener(null);
        mSubscriptionToggleButton.setChecked(enabled);
        mSubscriptionToggleButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private ToggleImageButton.OnCheckedChangeListener mOnCheckedChangeListener = new ToggleImageButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ToggleImageButton buttonView, final boolean isChecked) {

            // Enabling goes straight to the request; disabling first asks for confirmation.
            if(isChecked) {
                sendUpdateRequest(isChecked);

                if(isChecked) {
                    sendEvent("Camera Settings Event", "Settings Enable subscription plan pressed");
                } else {
                    sendEvent("Camera Settings Event", "Settings Disable subscription plan pressed");
                }
            } else {
                DialogManager.showDialog(getString(R.string.unsubscribe_service_plan_dialog_title),
                        getString(R.string.unsubscribe_service_plan_dialog_subtitle),
                        true, getString(R.string.unsubscribe),
                        getActivity(),
                        new InputDialogFragment.OnDialogInputChoiceListener() {
                    @Override
                    public void onOk(String userInput) {
                        sendUpdateRequest(isChecked);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling restores the checked state silently, since the user's tap had
                        // already unchecked it.
                        toggleSubscriptionButton(true);
                    }
                });
            }
        }

        private void sendUpdateRequest(final boolean isChecked) {

            ProgressDialogManager.show(getActivity());

            // Targets the plan id from the account data; checked maps to ENABLED and unchecked to
            // SUSPENDED.
            ServicePlanStatusUpdateRequest updateRequest = new ServicePlanStatusUpdateRequest(mSettings.getCamera().getUserAccountData().getServicePlanId(),
                    isChecked ? UserListAssetsResponse.SubscriptionStatuses.ENABLED : UserListAssetsResponse.SubscriptionStatuses.SUSPENDED);

            RequestsManager.getInstance().updateServicePlanStatus(updateRequest, new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    ProgressDialogManager.dismiss();
                    // The local flag changes only after the server confirms, and updateUi rereads
                    // it to redraw the labels.
                    mSettings.getCamera().setIsSubscriptionEnabled(isChecked);
                    updateUi();
                }

                @Override
                public void onFailed(String message) {
                    ProgressDialogManager.dismiss();
                    // Returns the switch to its state before the user's change, again with the
                    // listener detached so no new request is sent.
                    toggleSubscriptionButton(!mSubscriptionToggleButton.isChecked());
                    Toaster.show(R.string.failed_to_update_subscription_status);
                }
            });
        }
    };
}
