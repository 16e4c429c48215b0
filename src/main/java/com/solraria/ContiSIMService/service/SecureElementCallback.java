package com.solraria.ContiSIMService.service;

import android.os.Bundle;

/**
 * Interface used between the ContiSIMService and the Cardlet or Simulator.
 */
public interface SecureElementCallback {

    /**
     * The method {@code onSecureElementSuccess()} is called by the Cardlet communication handler
     * when service worked successfully. This method completes the bundle based on what is received.
     *
     * @param bundle data that can be returned to module.
     */
    public void onSecureElementSuccess(final Bundle bundle);

    /**
     * The method {@code onSecureElementError()} is called by the Cardlet communication handler
     * when a command fails. The error code is forwarded to the module with the bundle.
     *
     * @param errorCode received error code.
     * @param bundle data that can be returned to module.
     */
    public void onSecureElementError(final int errorCode, final Bundle bundle);

}
