package com.solraria.ContiSIMService.cardlet;

import android.content.Context;

import com.solraria.ContiSIMService.service.SecureElementCallback;
import com.solraria.ContiSIMService.worker.SecureElementTask;

/**
 * This defines the common members that all the cardlet implementations need.
 */
public abstract class CardletBase implements SecureElementTask {
    private static final String TAG = CardletBase.class.getSimpleName();

    /**
     * execute() returns void, so subclasses report every command outcome through this callback
     * instead.
     */
    protected SecureElementCallback service;
    protected Context context;

    /**
     * @param context Android context
     * @param service Callback service
     */
    public CardletBase(Context context, SecureElementCallback service) {
        this.context = context;
        this.service = service;
    }
}
