/*
 * Tracks a fixed number of boolean flags and calls a callback once, the first time a setFlag call
 * leaves every flag true.
 */
package com.zennera.wheresmystaff.lib_zennera.core.util;

import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;

public class FlagSet {
    private boolean[] flags;
    private boolean fired = false;
    private Consumer<Void> callback = null;

    public FlagSet(int length) {
        this.flags = new boolean[length];
        fired = false;
    }

    public void markAllTrue() {
        for (int i = 0; i < flags.length; i++) {
            setFlag(i,true);
        }
    }

    public void setFlag(int key,boolean set){
        flags[key] = set;
        // fired is never reset, so clearing a flag and setting it again does not fire a second
        // time. It is set even when no callback exists, so a callback set later never runs.
        if (allTrue() && !fired) {
            fired = true;
            Callbacks.accept(callback, null);
        }
    }

    public void setCallback(Consumer<Void> callback) {
        this.callback = callback;
    }

    public boolean allTrue(){
        for(boolean b:flags){
            if(!b)return false;
        }
        return true;
    }
}
