/*
 * Abstract fragment contract for log screens: subclasses report whether they are enabled, reset
 * themselves and expose their state as a map, while the host fills in the next-page and progress
 * callbacks.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.livelog;

import android.support.v4.app.Fragment;

import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;

import java.util.HashMap;

public abstract class BaseLogFragment extends Fragment {

    public Callbacks callbacks = new Callbacks();

    public abstract boolean isEnabled();

    public abstract void reset();

    public class Callbacks {
        public Consumer<Void> nextPageCallback;
        public Consumer<Boolean> progressCallback;
    }

    public abstract HashMap<String, Object> getState();
}
