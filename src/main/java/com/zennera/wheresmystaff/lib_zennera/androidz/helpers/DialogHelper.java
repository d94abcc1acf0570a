package com.zennera.wheresmystaff.lib_zennera.androidz.helpers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.zennera.wheresmystaff.lib_zennera.androidz.ViewUtils;

/**
 * Holds one dialog at a time: showing a new one dismisses the previous one. It may be called from
 * any thread; the work runs on the main thread.
 */
public class DialogHelper {

    private final Context context;
    private Dialog dialog;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Accepts a dialog already shown or not yet shown.
     */
    public void show(final Dialog newDialog) {
        ViewUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog != newDialog && dialog.isShowing()) dialog.dismiss();
                dialog = newDialog;
                if (!dialog.isShowing()) dialog.show();
            }
        });
    }

    /**
     * A progress dialog that cannot be cancelled by the user.
     */
    @SuppressWarnings("deprecation")
    public void showProgress(final String message) {
        ViewUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog progress = new ProgressDialog(context);
                progress.setMessage(message);
                progress.setCancelable(false);
                show(progress);
            }
        });
    }

    public void dismiss() {
        ViewUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                dialog = null;
            }
        });
    }
}
