/*
 * Callback asking the implementer to show another troubleshooting step fragment.
 */
package com.zentetor.consumer.fx.listeners;

import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootBaseFragment;

public interface OnTroubleshootListener {
        void onFragmentSwitch(TroubleshootBaseFragment troubleshootBaseFragment);
}
