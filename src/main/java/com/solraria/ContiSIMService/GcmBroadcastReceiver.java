package com.solraria.ContiSIMService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.solraria.ContiSIMService.gcm.GcmIntentService;

/**
 * Receives the push messages ({@code com.google.android.c2dm.intent.RECEIVE}) and hands each to
 * {@link GcmIntentService}, holding a wake lock until the service completes it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent itself is redirected to the service, so its action and extras reach
        // GcmIntentService unchanged.
        startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
    }
}
