/*
 * Watches connectivity broadcasts and posts a NetworkRestoredEvent or NetworkErrorEvent on the
 * EventBus only when the connected state changes. The state starts at INIT, so the first broadcast
 * with extras always posts one of the two events. On each change to online, door lock events
 * stored as a JSON string in the default shared preferences go to DoorLockHelper for upload.
 */
package com.zenlatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.DoorLockHelper;
import unnamed.NetworkErrorEvent;
import unnamed.NetworkRestoredEvent;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * The state belongs to each receiver instance, so a newly created receiver starts at INIT
     * again.
     */
    public ConnectionState state = ConnectionState.INIT;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras is ignored and leaves the state unchanged.
        if (extras != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // Connected to the internet !!
                if(!state.equals(ConnectionState.ONLINE)){
                    // SETUP doorlock events upload if connection to online
                    try{
                        JSONArray doorLockEvents = new JSONArray(
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .getString("doorlockEvents",
                                                null));
                        DoorLockHelper.uploadDoorEvents(context,doorLockEvents);
                    }catch (JSONException e){ }catch (NullPointerException n ){}
                    EventBus.getDefault().post(new NetworkRestoredEvent());
                    state = ConnectionState.ONLINE;
                }
            } else {
                if(!state.equals(ConnectionState.OFFLINE)){
                    EventBus.getDefault().post(new NetworkErrorEvent());
                    state = ConnectionState.OFFLINE;
                }
            }
        }
    }

    public enum ConnectionState{
        INIT,
        ONLINE,
        OFFLINE
    }
}
