/*
 * Handles the login screen: it wires the QR and submit buttons, runs the intro animation and fills
 * the key field from an incoming link. A key can come from the link, from typing, or from a ZXing
 * scan whose result is handled elsewhere. Submitting first checks the connection and then a
 * non-empty key, and only then calls signIn on the employee service. Any button press cancels the
 * animation.
 */
package com.zennera.wheresmystaff.ui.presenters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DeviceChecks;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.LocationPermissions;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.ToastHelper;
import com.zennera.wheresmystaff.ui.activities.HelpActivity;
import com.zennera.wheresmystaff.ui.cards.holders.KeyEntryHolder;
import com.zennera.wheresmystaff.ui.login.LoginAnimator;
import com.zennera.wheresmystaff_realtime.R;

public class LoginPresenter implements View.OnClickListener {


    private final KeyEntryHolder loginView;
    private AppCompatActivity activity;
    private LoginAnimator animator;

    public LoginPresenter(AppCompatActivity activity, KeyEntryHolder loginView) {
        this.loginView = loginView;
        this.activity = activity;

        loginView.qrButton.setOnClickListener(this);
        loginView.submitButton.setOnClickListener(this);

        animator = new LoginAnimator(loginView, activity);
    }



    /**
     * When permission is missing it asks for CAMERA with request code 1 and returns false, so this
     * call does not start the scan.
     */
    private boolean checkCameraPermission(Activity host) {
        if (LocationPermissions.hasCameraPermission(loginView.root.getContext())) {
            return true;
        } else {
            host.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
            return false;
        }
    }


    private boolean validateInput(){
        boolean valid;
        if (loginView.keyInput.getText().toString().isEmpty()){
            Toast.makeText(activity, activity.getResources().getText(R.string.bad_login_result), Toast.LENGTH_SHORT).show();
            valid = false;
        } else {
            valid = true;
        }

        return valid;
    }


    /**
     * The intent is read from the activity each time and applied through the animator's callback,
     * so the key field is refilled on every resume.
     */
    public void onResume(){
        animator.start(new Runnable() {
            @Override
            public void run() {
                handleIntent(activity.getIntent());
            }
        });
    }


    public void handleIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            String data;
            if (intent.getData().getLastPathSegment() != null
                    && intent.getData().getQueryParameter("key") != null) {
                data = intent.getData().getQueryParameter("key");
            } else {
                data = intent.getData().getHost();
            }
            loginView.keyInput.setText(data);
        }
    }



    /**
     * Returns true for any item, so every menu selection counts as handled; for help, the login
     * screen is finished before HelpActivity opens.
     */
    public boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_showHelp){
            activity.finish();
            activity.startActivity(new Intent(activity, HelpActivity.class));
        }
        return true;
    }


    public void onQrClicked(){
        animator.cancel();
        if (checkCameraPermission(activity)){
            ToastHelper.show(activity, activity.getString(R.string.log_in_scan_hint));
            new IntentIntegrator(activity).initiateScan();
        }
    }

    public void onSubmitClicked() {
        animator.cancel();

        // Connection is checked before the key, so with no network the empty-key toast is never
        // shown.
        if (!DeviceChecks.hasInternet(activity)){
            Toast.makeText(activity, R.string.no_connection_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        if (validateInput()) {
            // The key text is passed as typed, without trimming; validateInput only rejects an
            // empty field.
            EmployeeServiceFactory.getInstance().getService().signIn(loginView.keyInput.getText().toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_submit:
                onSubmitClicked();
                break;
            case R.id.btn_qr:
                onQrClicked();
                break;
        }
    }
}
