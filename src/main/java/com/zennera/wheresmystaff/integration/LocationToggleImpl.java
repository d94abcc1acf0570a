package com.zennera.wheresmystaff.integration;

import android.content.Context;
import android.util.Log;

import com.zennera.wheresmystaff.core.sync.BooleanCallback;
import com.zennera.wheresmystaff.services.LocationIntentService;

/**
 * Location Toggle for being able to start / stop the background location service
 */
public class LocationToggleImpl implements BooleanCallback {

    /**
     * Kept for the lifetime of this toggle and handed to LocationIntentService on every state
     * change.
     */
    private Context context;

    public LocationToggleImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setTrackingEnabled(boolean state) {
        // change the background state to state
        Log.e("ExternalService", "changeBackgourndLocationServiceState() state : --> " + state);
        // The boolean is passed straight through as the new background state.
        LocationIntentService.setBackgroundState(context, state);
    }
}
