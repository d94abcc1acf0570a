package com.zennera.wheresmystaff.lib_zennera.androidz.helpers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Accepts a dialog already shown or not yet shown.
     */
    public void show(final Dialog newDialog) {
        runOnMain(new Runnable() {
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
        runOnMain(new Runnable() {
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
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                dialog = null;
            }
        });
    }
}
