package com.zentetor.consumer.fx.fragments.Settings;

import android.view.View;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.views.ToggleImageButton;

/**
 * Landscape variant of the microphone section that uses a toggle button and a state label instead
 * of the icon. A change on the toggle starts the base class's mute flow, and a canceled warning
 * flips the toggle back.
 */
public class CameraMicLandFragment extends CameraMicFragment {

    /**
     * Separate from the base class's private image field, which stays unset here because initUi is
     * fully replaced and never calls super.
     */
    private ToggleImageButton mMicImage;
    private TextView mStateText;

    @Override
    protected void initUi(View view) {
        mStateText = ((TextView) view.findViewById(R.id.mic_state_text));
        mStateText.setText(mSettings.isMicEnabled() ? R.string.enable_audio : R.string.disable_audio);

        mMicImage = (ToggleImageButton) view.findViewById(R.id.settings_mic_image);
        mMicImage.setChecked(mSettings.isMicEnabled());

        // The listener field is initialized with the object, before onCreateView calls initUi, so
        // it is not null here.
        mMicImage.setOnCheckedChangeListener(mMicCheckedChangedListener);
    }

    private ToggleImageButton.OnCheckedChangeListener mMicCheckedChangedListener = new ToggleImageButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked) {
            onMuteStateChange(isChecked);
        }
    };

    @Override
    protected void onMuteCanceled() {
        // The listener is detached during the revert so setChecked does not trigger
        // onMuteStateChange again.
        mMicImage.setOnCheckedChangeListener(null);
        mMicImage.setChecked(!mMicImage.isChecked());
        mMicImage.setOnCheckedChangeListener(mMicCheckedChangedListener);
    }

    @Override
    protected void updateUi(boolean isEnabled) {
        // Only the label changes, because the toggle already shows the new state.
        mStateText.setText(isEnabled ? R.string.enable_audio : R.string.disable_audio);
    }
}
