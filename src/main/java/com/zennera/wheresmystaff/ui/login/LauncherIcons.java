package com.zennera.wheresmystaff.ui.login;

import com.zennera.wheresmystaff_realtime.R;

/**
 * The launcher icon used by the application
 */
public class LauncherIcons {
    /**
     * Returns R.mipmap.ic_launcher on every API level.
     */
    public static int getLauncherIcon(){
        return R.mipmap.ic_launcher;
    }
}
