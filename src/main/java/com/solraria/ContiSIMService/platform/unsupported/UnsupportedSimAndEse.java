package com.solraria.ContiSIMService.platform.unsupported;

import com.solraria.ContiSIMService.worker.SecureElementTask;

/**
 * Empty task for builds without SIM and eSE support; construction always fails.
 */
public final class UnsupportedSimAndEse implements SecureElementTask {
    /** No instance allowed for this compatibility class. */
    public UnsupportedSimAndEse() throws ClassNotFoundException {
        throw new ClassNotFoundException("This ContiSIMService is not compatible with SIM or eSE");
    }

    /**
     * Never runs. The constructor always throws, so no instance exists to call it on.
     */
    @Override
    public final void execute() {
    }
}
