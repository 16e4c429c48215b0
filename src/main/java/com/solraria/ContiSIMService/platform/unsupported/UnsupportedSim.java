package com.solraria.ContiSIMService.platform.unsupported;

import com.solraria.ContiSIMService.worker.SecureElementTask;

/**
 * Empty task for builds without SIM card support; construction always fails.
 */
public final class UnsupportedSim implements SecureElementTask {
    /** No instance allowed for this compatibility class. */
    public UnsupportedSim() throws ClassNotFoundException {
        throw new ClassNotFoundException("This ContiSIMService is not compatible with SIM cards");
    }

    /**
     * Never runs. The constructor always throws, so no instance exists to call it on.
     */
    @Override
    public final void execute() {
    }
}
