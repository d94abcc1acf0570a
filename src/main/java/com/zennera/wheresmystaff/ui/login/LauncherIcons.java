package com.zennera.wheresmystaff.ui.login;

import android.os.Build;

import com.zennera.wheresmystaff_realtime.R;

/**
 * The launcher icon used by the application
 */
public class LauncherIcons {
    /**
     * Returns R.mipmap.ic_launcher on every API level.
     */
    public static int getLauncherIcon(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
        }
        return R.mipmap.ic_launcher;
    }
}
