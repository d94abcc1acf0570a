/*
 * Login screen where an employee enters a key by hand or by scanning a QR code. LoginPresenter
 * drives the key field held by KeyEntryHolder, while sign-in progress and results reach this
 * screen through callback fields on the shared employee service, set in bindCallbacks. A sync
 * start shows a progress bar and disables the form; a sign-in result enables it again and either
 * moves on to MainActivity or shows a toast. onStart skips the screen when AppService already has
 * an employee.
 */
package com.zennera.wheresmystaff.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.ActivityHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.DialogHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.ViewStates;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.LocationPermissions;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.ui.cards.holders.KeyEntryHolder;
import com.zennera.wheresmystaff.ui.presenters.LoginPresenter;
import com.zennera.wheresmystaff.ui.login.DialogFactory;
import com.zennera.wheresmystaff_realtime.R;

public class LoginActivity extends AppCompatActivity {

    boolean backPressedOnce = false;

    private KeyEntryHolder views;
    private LoginPresenter presenter;


    /**
     * parseActivityResult returns null for results that did not come from an IntentIntegrator
     * scan, so other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String code = scanResult.getContents();
            views.keyInput.setText(code);
            // A scanned code is put in the key field and submitted at once, with no further tap.
            presenter.onSubmitClicked();
        }
    }

    /**
     * The first press only warns; the screen closes on a second press within 2000 ms.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            this.backPressedOnce = true;
            Toast.makeText(this, R.string.double_back_click, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Assigns callback fields on the shared service object, so these replace whatever handlers
     * another screen set there before.
     */
    private void bindCallbacks(){
        EmployeeServiceFactory.getInstance().getService().syncCallbacks.onSyncStarted = new Consumer<Void>() {
            @Override
            public void accept(Void empty) {
                views.progressBar.setVisibility(View.VISIBLE);
                // Disables every view under the root, so no second submit can be made while the
                // sign-in runs.
                ViewStates.setEnabled(false, (ViewGroup)views.root);
            }
        };
        EmployeeServiceFactory.getInstance().getService().responseCallbacks.signInResult = new Consumer<WebResult<Employee>>() {
            @Override
            public void accept(WebResult<Employee> result) {
                handleLoginResult(result);
            }
        };
    }

    /**
     * Moves to the UI thread before touching views, since the service invokes this through its
     * callback.
     */
    private void handleLoginResult(final WebResult<Employee> result){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.progressBar.setVisibility(View.GONE);
                ViewStates.setEnabled(true, (ViewGroup)views.root);
                if(result.success ) {
                    // Finishes this screen before opening MainActivity, so Back from there does
                    // not return to the login form.
                    finish();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.bad_login_result), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The factory and Preferences are set up before clearCallbacks and resetOnboarding use the
        // services.
        EmployeeServiceFactory.init(this);
        Preferences.init(this);
        AppService.getInstance().clearCallbacks();

        // Onboarding is reset on every creation of this screen.
        Preferences.getInstance().resetOnboarding();

        ActivityHelper.init(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        views = new KeyEntryHolder(findViewById(R.id.main_view));
        // The presenter needs the holder's views, so it is made after them; bindCallbacks runs
        // after the presenter's onResume.
        presenter = new LoginPresenter(this, views);
        presenter.onResume();
        bindCallbacks();

        // Clears all of this app's notifications once the login screen is created.
        NotificationManagerCompat.from(this).cancelAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All menu handling, including the help item, is left to the presenter and its return
        // value.
        return presenter.onMenuItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera permission is checked. If it was refused, a dialog explains that it is
        // needed; once granted, the scan the QR button asked for starts.
        if(!LocationPermissions.isGranted(permissions, grantResults, Manifest.permission.CAMERA)){
            new DialogHelper(this).show(DialogFactory.createPermissionDialog(this, "Camera"));
        } else {
            presenter.onQrClicked();
        }
    }


    /**
     * Runs on each start, including right after onCreate; a stored employee sends the user
     * straight to MainActivity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EmployeeServiceFactory.init(this);
        if(AppService.getInstance().getAppState().hasEmployee()) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
