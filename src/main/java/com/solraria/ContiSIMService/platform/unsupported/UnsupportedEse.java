package com.solraria.ContiSIMService.platform.unsupported;

import com.solraria.ContiSIMService.worker.SecureElementTask;

/**
 * Empty task for builds without eSE support; construction always fails.
 */
public final class UnsupportedEse implements SecureElementTask {
    /** No instance allowed for this compatibility class. */
    public UnsupportedEse() throws ClassNotFoundException {
        throw new ClassNotFoundException("This ContiSIMService is not compatible with eSE");
    }

    /**
     * Never runs. The constructor always throws, so no instance exists to call it on.
     */
    @Override
    public final void execute() {
    }
}
