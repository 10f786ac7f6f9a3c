/*
 * Callbacks for a rating prompt's outcomes, including which store vendor was chosen.
 */
package com.zentetor.consumer.fx.listeners;

import com.zentetor.consumer.fx.utils.VendorsManager;

public interface OnRateUsListener {
    void onGoodOpinion();
    void onBadOpinion();
    void onSendFeedback();
    void onVendorSelected(VendorsManager.Vendor vendor);
}
