/*
 * Receives the outcome of one updateEvents batch post, on a background thread.
 */
package com.dalrenix.sdk;

import java.util.Collection;

interface OnServerUpdateCompleteListener {

    public void onSucceeded(Collection<PPEvent> events);

    public void onLogicallyFailed(Collection<PPEvent> events);

    public void onNetworkFailed();

}
