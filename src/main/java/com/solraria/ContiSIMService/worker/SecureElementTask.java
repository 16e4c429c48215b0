package com.solraria.ContiSIMService.worker;

/**
 * Super type of the tasks that access the platform dependent SE.
 */
public interface SecureElementTask {
    /**
     * Returns nothing, so implementations report outcomes through their own callbacks, as
     * CardletBase subclasses do.
     */
    void execute();
}
