/*
 * Main check-in screen that connects a CheckPresenter to NFC tags, QR scan results, location
 * updates, a toolbar button and menu items, and reports progress through a NotificationFragment.
 * onCreate builds the presenter and the notification, then registers handlers on the shared
 * employee service. Through those handlers, sync results, failed checks and account changes come
 * back as notification updates or dialogs. Tag ids and scan contents are lowercased and handed to
 * the presenter, whose state changes return through CheckStatusListener to update the
 * notification. The toolbar listener picks what to start from the location mode, and the
 * notification's swipe, cancel, retry and failure-detail actions call back into the presenter or
 * this activity.
 */
package com.zennera.wheresmystaff.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zennera.wheresmystaff.core.AppChecks;
import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.enums.LocationMode;
import com.zennera.wheresmystaff.core.enums.RecordResult;
import com.zennera.wheresmystaff.core.model.StaffModel;
import com.zennera.wheresmystaff.core.sync.SyncResult;
import com.zennera.wheresmystaff.integration.RealtimeAppDetector;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.lib_external.views.swipe.StatusView;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.DialogHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.LocationPermissions;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities.NfcLocationActivity;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.livelog.LiveLogFragment;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.popup.NotificationPopup;
import com.zennera.wheresmystaff.lib_zennera.core.callback.BiConsumer;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.net.HttpClient;
import com.zennera.wheresmystaff.ui.builders.NotificationFragmentBuilder;
import com.zennera.wheresmystaff.ui.cards.holders.ToolbarHolder;
import com.zennera.wheresmystaff.ui.presenters.CheckPresenter;
import com.zennera.wheresmystaff.ui.fragment.NotificationFragment;
import com.zennera.wheresmystaff.ui.login.DialogFactory;
import com.zennera.wheresmystaff.ui.status.CheckStatus;
import com.zennera.wheresmystaff_realtime.R;

public class CheckActivity extends NfcLocationActivity
{
    /**
     * Request code passed to DialogFactory.checkAndShowSettingsIssues from onResume and the
     * toolbar listener. Inside onActivityResult, the parameter of the same name hides it.
     */
    public static int requestCode = 1;

    /**
     * Created in onCreate. Every listener below routes to it, and its view holds the log container
     * that the menu toggles.
     */
    private CheckPresenter presenter;

    /**
     * Built once in onCreate with the swipe, cancel, retry and failure-detail listeners. Each
     * update goes through createBuilder, and onBackPressed treats the notification as open while
     * isAdded is true.
     */
    private NotificationFragment notificationFragment;
    /**
     * Shows every dialog of this screen: settings issues, Play services errors, account change
     * messages and failure details.
     */
    private DialogHelper dialogManager;
    /**
     * Holds the clickable message items that setupIncomingMessages adds.
     */
    private NotificationPopup messageHelper;

    /**
     * Set by the first back press and reset by a delayed task 2000 ms later. A second press inside
     * that window leaves the screen.
     */
    private boolean doubleBackPressed = false;
    /**
     * Last result reported by onCheckFailed. It stays null until a check fails, and
     * PendingFailureListener reads it.
     */
    private RecordResult failureReason = null;

    // ================================== <Init & Setup> ================================================================================

    private void setupIncomingMessages()
    {
        // The item is added only when the app is flagged for real time and the extension is not
        // installed. In every other case no message is shown.
        if (AppChecks.getInstance().isRealTime() && !RealtimeAppDetector.isRealtimeAppInstalled(this))
        {
            messageHelper.addItem("Missing RealTime Version", "It seems that you can use the real time ability, click to download the extension it's only a few mbs", new Consumer<View>()
            {
                @Override
                public void accept(View view)
                {
                    // Clicking the item only shows a short toast; nothing is opened.
                    Toast.makeText(getApplicationContext(), "Url not set yet", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Registers this activity's handlers on the shared employee service.
     * Each assignment replaces the handler set before, so only the most recently created activity
     * receives these events, and the service keeps a reference to it.
     */
    private void registerServiceCallbacks()
    {
        // Clears every notification this app has posted, using the activity as the context for the
        // compat manager.
        EmployeeServiceFactory.getInstance().getService().responseCallbacks.onCancelNotifications = new Consumer<Void>()
        {
            @Override
            public void accept(Void aVoid)
            {
                NotificationManagerCompat
                        .from(CheckActivity.this)
                        .cancelAll();
            }
        };

        EmployeeServiceFactory.getInstance().getService().responseCallbacks.onSyncResult = new Consumer<SyncResult>()
        {
            @Override
            public void accept(SyncResult syncResult)
            {
                Logger.logFormatted("Check", "sync result {%s}", syncResult.toString());
                // Any sync result, whatever it holds, ends by applying the current builder and
                // dismissing the notification.
                notificationFragment
                        .createBuilder()
                        .applyThenDismiss();
            }
        };

        EmployeeServiceFactory.getInstance().getService().validationCallbacks.onEmployeeTypeChanged = new Consumer<Void>()
        {
            @Override
            public void accept(Void aVoid)
            {
                Logger.getInstance().log("Check", "employee type changed");
                // A type change only shows a message. The code change and deletion handlers below
                // attach LogoutOnDismissListener instead, so the user is sent to login when that
                // dialog closes.
                dialogManager.show(DialogFactory.createMessageDialog(CheckActivity.this, getString(R.string.employee_type_changed_description)));
            }
        };

        EmployeeServiceFactory.getInstance().getService().validationCallbacks.onEmployeeCodeChanged = new Consumer<Void>()
        {
            @Override
            public void accept(Void aVoid)
            {
                Logger.getInstance().log("Check", "employee code changed");
                dialogManager.show(DialogFactory.createDismissDialog(CheckActivity.this, getString(R.string.employee_code_changed_description), new LogoutOnDismissListener()));
            }
        };

        EmployeeServiceFactory.getInstance().getService().validationCallbacks.onEmployeeDeleted = new Consumer<Void>()
        {
            @Override
            public void accept(Void aVoid)
            {
                Logger.getInstance().log("Check", "employee deleted");
                dialogManager.show(DialogFactory.createDismissDialog(CheckActivity.this, getString(R.string.employee_deleted_description), new LogoutOnDismissListener()));
            }
        };

        EmployeeServiceFactory.getInstance().getService().validationCallbacks.onCheckFailed = new BiConsumer<LocationMode, RecordResult>()
        {
            @Override
            public void accept(LocationMode locationMode, RecordResult result)
            {
                Logger.logFormatted("Check", "request for check %s failed because %s", locationMode.name(), result.name());

                // Stored before the notification is updated, so PendingFailureListener already has
                // the reason when the notification appears.
                failureReason = result;

                // The fixable, cancel and retry actions are all enabled here. They map to
                // PendingFailureListener, CancelTaskListener and RetryCheckListener, and the 1000
                // ms delay is passed to the builder.
                notificationFragment
                        .createBuilder()
                        .setMessage(getString(result.getMessageResId()))
                        .setFixable(true)
                        .setCancellable(true)
                        .setRetryable(true)
                        .setDelay(1000)
                        .updateFragment();
            }
        };
    }

    /**
     * Whether the log panel is visible. onBackPressed uses it so that a visible log is closed before anything else happens.
     */
    private boolean isLogVisible()
    {
        return presenter.view.logContainer.getVisibility() == View.VISIBLE;

    }

    /**
     * Only GONE counts as hidden, so any other visibility leads to hideLog. The code shown only
     * ever sets GONE or VISIBLE, which keeps the container and the fragment in step.
     */
    private void toggleLog()
    {
        if (presenter.view.logContainer.getVisibility() == View.GONE)
        {
            showLog();
        }
        else
        {
            hideLog();
        }
    }

    /**
     * Removes the fragment that showLog added under the tag log_fragment, so the two calls must
     * alternate. The panel is hidden before the removal is committed.
     */
    private void hideLog()
    {
        presenter.view.logContainer.setVisibility(View.GONE);

        getSupportFragmentManager()
                .beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag("log_fragment"))
                .commit();
    }

    /**
     * Adds a new LiveLogFragment into log_container on each call, under the tag that hideLog looks
     * up.
     */
    private void showLog()
    {
        presenter.view.logContainer.setVisibility(View.VISIBLE);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.log_container, LiveLogFragment.newInstance(), "log_fragment")
                .commit();
    }

    // ==================================<End>=========================================================================================

    // ==================================<Activity Overrides>===============================================================

    @Override
    public void onTagDiscovered(Intent originalIntent, Tag tag, String id, String message)
    {
        // Ids are lowercased here, as QR contents are in onActivityResult, so the presenter
        // receives both in the same case.
        presenter.onNfcTagReceived(id.toLowerCase());
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The base class handles the location first, then the presenter receives the same Location
        // object.
        super.onLocationChanged(location);
        presenter.onLocation(location);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        super.onConnectionFailed(connectionResult);

        Logger.log("Check", "Connection with google play service failed, employee need to update his play services");
        // The error dialog uses request code 1121 and cannot be cancelled, so the user has to act
        // on it before going on. An error the user cannot resolve has no dialog.
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 1121);
        if (dialog != null)
        {
            dialog.setCancelable(false);
            dialogManager.show(dialog);
        }
    }

    /**
     * Called from onResume after the settings check, so the stop is applied again each time the
     * screen comes back.
     */
    public void stopUpdatesIfNfcOnly()
    {
        StaffModel.ObservableFields profile = AppService.getInstance().getAppState().getSession().getEmployeeState();
        // Updates stop only when check mode is 2, the device has NFC and the employee is not
        // flagged to scan QR codes. Every other combination leaves updates as they are.
        if (profile.getType().getValue() == LocationMode.TAG.value)
        {
            if (isNfcSupported())
            {
                if (!profile.getForceQr().getValue())
                    stopRequestingUpdates();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // ZXing's parseActivityResult returns null for request codes that are not its scan
        // request, so other results are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null)
        {
            // A cancelled scan has null contents, which becomes an empty string. The presenter
            // therefore always gets a non-null value, lowercased like NFC ids.
            String response = result.getContents() == null ? "" : result.getContents();
            presenter.onQrReceived(response.toLowerCase());
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back presses are handled in order. An open log is closed first. With no notification
        // added, two presses within 2000 ms leave the screen. While the notification is added and
        // the log is hidden, a press does nothing.
        if (isLogVisible())
        {
            hideLog();
        }
        else if (notificationFragment == null || !notificationFragment.isAdded())
        {
            if (doubleBackPressed)
            {
            super.onBackPressed();
        }
        else
        {
                doubleBackPressed = true;
            Toast.makeText(this, R.string.double_back_click, Toast.LENGTH_SHORT).show();
            // A Handler created here uses the main thread's looper, so the flag is reset on the UI
            // thread.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    doubleBackPressed = false;
                }
            }, 2000);
        }
    }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters here. The layout and toolbar come first, the presenter needs the holder
        // built from main_view, and the notification must exist before registerServiceCallbacks
        // installs handlers that use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The factory must be initialised before registerServiceCallbacks, which reads the service
        // from it. Old callbacks are cleared before new ones are registered.
        EmployeeServiceFactory.init(this);
        AppService.getInstance().clearCallbacks();

        // Logger and the two helpers are set up before any callback that uses them is registered.
        Logger.init(this);
        dialogManager = new DialogHelper(this    );
        messageHelper = new NotificationPopup(this);

        ToolbarHolder toolbarHolder = new ToolbarHolder(findViewById(R.id.main_view));

        presenter = new CheckPresenter(this, toolbarHolder);
        presenter.setTopBarAction(new CheckButtonListener());
        presenter.setStateListener(new CheckStatusListener());
        presenter.onCheckStateChanged();

        // The retry, cancel and fix actions of the notification are routed to the listener
        // classes below.
        notificationFragment = new NotificationFragment.Builder()
                .setActivity(this)
                .setStatusCallback(new SwipeListener())
                .setCancelCallback(new CancelTaskListener())
                .setRetryCallback(new RetryCheckListener())
                .setFixCallback(new PendingFailureListener())
                .setContainerId(R.id.notification_container)
                .build();

        registerServiceCallbacks();
        setupIncomingMessages();

        Logger.logFormatted("Check", "%s", AppService.getInstance().getAppState().getSession().getEmployeeStore().getEmployee().toString());
        // Nested condition: no NFC hardware logs missing, otherwise isNfcEnabled chooses enabled
        // or disabled. For example, hardware present but switched off logs disabled.
        Logger.logFormatted("Check", "nfc is %s", (isNfcSupported() ? isNfcEnabled() ? "enabled" : "disabled" : "missing"));
        Logger.logFormatted("Check", "waiting for a check with type %s", AppService.getInstance().getAppState().getLocationMode().name());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_check, menu);
        // Two menu resources are inflated into one menu, so items from both are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_user_voice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        // Handle item selection
        switch (item.getItemId())
        {
            // Refresh and help finish this screen before starting the next one, so going back from
            // there does not return here. The activity log and about screens keep it on the back
            // stack.
            case R.id.refresh:
                finish();
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.show_log:
                toggleLog();
                break;
            case R.id.show_activity_log:
                intent = new Intent(this, EmployeeLogActivity.class);
                startActivity(intent);
                break;
            case R.id.add_dummy_data:
                Toast.makeText(this, "Generating 1000 realtime records", Toast.LENGTH_SHORT).show();
                // The count of 1000 matches the toast above, and the callback shows the
                // generator's own result message.
                AppChecks.DummyDataGenerator.generateDummyData(1000, new Consumer<AppChecks.DummyDataGenerator.DummyDataResult>()
                {
                    @Override
                    public void accept(AppChecks.DummyDataGenerator.DummyDataResult result)
                    {
                        Toast.makeText(CheckActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.restore_color:
                Preferences.getInstance().restoreDefaultColors();
                break;
            // The session and all notifications are cleared before leaving for login, so nothing
            // from the old employee stays shown.
            case R.id.clear_data:
                AppService.getInstance().clearSession();
                NotificationManagerCompat
                        .from(this)
                        .cancelAll();

                finish();
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.show_help:
                finish();
                intent = new Intent(CheckActivity.this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.send_log:
                LogActivity.start(CheckActivity.this, "Where's my staff");
                break;
            case R.id.about:
                intent = new Intent(CheckActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
        }
        // Every item, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // Cleared before the base onPause, so network errors stop reaching the notification once
        // the screen leaves the foreground. onResume installs a new handler.
        HttpClient.getInstance().clearErrorHandler();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once location permission is granted, the notification with id 1204 is cancelled.
        // onResume repeats the same check, so it is cleared on either path.
        if (LocationPermissions.isGranted(this))
        {
            NotificationManagerCompat.from(this).cancel(1204);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume installs a new NoInternetListener, paired with the clear in onPause.
        HttpClient.getInstance().setErrorHandler(new NoInternetListener());

        StaffModel.ObservableFields profile = AppService.getInstance().getAppState().getSession().getEmployeeState();
        // The returned flag is ignored here. The toolbar listener uses the same call's result to
        // decide whether to start a check.
        DialogFactory.checkAndShowSettingsIssues(dialogManager, this, requestCode, profile.getType().getValue(), profile.getForceQr().getValue());
        stopUpdatesIfNfcOnly();

        if (LocationPermissions.isGranted(this))
        {
            NotificationManagerCompat.from(this).cancel(1204);
        }
    }

// ==================================<End>=========================================================================================

    // =============================================<Listeners & Callbacks>=========================================================================

    /**
     * Listener that show a warning to the user when the internet is not working
     */
    private class NoInternetListener implements Consumer<Exception>
    {
        @Override
        public void accept(final Exception e)
        {
            // The notification is updated inside runOnUiThread, so the error handler may be called
            // from any thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    e.printStackTrace();
                    // This notification is not fixable, but cancel and retry still route to
                    // CancelTaskListener and RetryCheckListener.
                    notificationFragment
                            .createBuilder()
                            .setMessage("There's no internet connection\nYour phone has week signal and can't communicate with the server")
                            .setFixable(false)
                            .setCancellable(true)
                            .setRetryable(true)
                            .updateFragment();
                }
            });
        }
    }

    /**
     * Listener that starts the location or the tag check depending on the swipe
     */
    private class SwipeListener implements Consumer<StatusView>
    {
        @Override
        public void accept(StatusView statusView)
        {
            // Only the notification shown for the BOTH mode is swipeable. Left waits for a
            // location, right starts the tag check, and any other value does nothing.
            switch (statusView)
            {
                case LEFT:
                    presenter.startLocationWait();
                    break;
                case RIGHT:
                    presenter.startCheck();
                    break;
            }
        }
    }

    /**
     * Shows the reason of the last failed check request
     */
    private class PendingFailureListener implements Consumer<View>
    {
        @Override
        public void accept(View view)
        {
            // Does nothing until onCheckFailed has stored a reason. The dialog title is that
            // result's enum name.
            if (failureReason != null)
            {
                dialogManager.show(new AlertDialog.Builder(CheckActivity.this)
                        .setTitle(failureReason.name())
                        .setPositiveButton(getString(R.string.ok_button), null)
                        .setMessage(getString(R.string.not_implemented))
                        .create());
            }
        }
    }

    /**
     * Cancels the current check task
     */
    private class CancelTaskListener implements Consumer<View>
    {
        @Override
        public void accept(View view)
        {
            Logger.getInstance().log("CheckActivity", "Task Canceled");
            // The presenter is reset before the notification is dismissed.
            presenter.resetCheck();
            notificationFragment.dismiss();
        }
    }

    /**
     * This will retry the current task
     */
    private class RetryCheckListener implements Consumer<View>
    {
        @Override
        public void accept(View view)
        {
            presenter.retryCheck();
        }
    }

    /**
     * The listener attached to the top bar button.
     * The click result depends on the location mode value: geo, tag (nfc or qr) or both.
     * Nothing is started while settings issues are shown.
     */
    private class CheckButtonListener implements Consumer<View>
    {
        @Override
        public void accept(View v)
        {
            StaffModel.ObservableFields profile = AppService.getInstance().getAppState().getSession().getEmployeeState();

            // The settings check runs again on every click, using the employee's current type and
            // force-QR values.
            if (!DialogFactory.checkAndShowSettingsIssues(dialogManager, CheckActivity.this, requestCode,
                    profile.getType().getValue(), profile.getForceQr().getValue()))
            {
                // The mode is read from the employee service's app state, while the NFC choice
                // below comes from the AppService session.
                AppChecks appChecks = EmployeeServiceFactory.getInstance().getService().getAppState();
                // Both stay null when no start action applies, and only a non-null builder is
                // shown together with its runnable.
                NotificationFragmentBuilder builder = null;
                Runnable runnable = null;

                switch (appChecks.getLocationMode())
                {
                    case GEO:
                        builder = notificationFragment.createBuilder().setMessage(getString(R.string.start_geo_check)).setCancellable(true)
                                .setEnterAnim(presenter.getEnterAnimation());
                        runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                presenter.startLocationWait();
                            }
                        };

                        break;
                    case TAG:
                        // usesNfc only chooses the message text. The runnable calls startCheck
                        // either way.
                        boolean useNfc = AppService.getInstance().getAppState().getSession().usesNfc();
                        builder = notificationFragment.createBuilder()
                                .setMessage(getString(useNfc ? R.string.start_nfc_check : R.string.start_qr_check))
                                .setEnterAnim(presenter.getEnterAnimation())
                                .setCancellable(true);

                        runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                presenter.startCheck();
                            }
                        };

                        break;
                    case BOTH:
                        // When not checked in, a swipeable choice is shown directly and builder
                        // stays null, so SwipeListener decides between location and tag. When
                        // checked in, the check-out runs through onCheckClicked.
                        if (!appChecks.isCheckedIn())
                        {
                            notificationFragment.createBuilder()
                                    .setMessage(getString(R.string.start_multiple_choice_check))
                                    .setSwipeable(true)
                                    .setEnterAnim(presenter.getEnterAnimation())
                                    .setCancellable(true)
                                    .show();
                        }
                        else
                        {
                            builder = notificationFragment.createBuilder().setMessage(getString(R.string.checking_out))
                                    .setEnterAnim(presenter.getEnterAnimation());
                            runnable = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    presenter.onCheckClicked();
                                }
                            };
                        }
                        break;
                }

                // Example: in GEO mode the start_geo_check notification is shown, and its runnable
                // then calls startLocationWait.
                if (builder != null)
                    builder.showWithCallback(runnable);
            }
        }
    }

    /**
     * The callback that will be fired when the check state is changed.
     * Checked states show the sending message, the others show their own message,
     * and states that ask for it are hidden after a delay.
     */
    private class CheckStatusListener implements Consumer<CheckStatus>
    {
        @Override
        public void accept(CheckStatus status)
        {
            Logger.getInstance().log("CheckActivity", status.name());
            // Marks the three checked states so the red message below is skipped for them.
            boolean isSending = false;

            switch (status)
            {
                case CHECKED_NFC:
                case CHECKED_QR:
                case CHECKED_GEO:
                    isSending = true;
                    notificationFragment
                            .createBuilder()
                            .setMessage(getString(R.string.sending_data_to_server))
                            .setCancellable(false)
                            .updateFragment();
                    break;
            }

            // Every other status shows its own message on a red background and can be cancelled.
            if (!isSending)
            {
                notificationFragment
                        .createBuilder()
                        .setMessage(getString(status.getMessageResId()))
                        .setBackgroundColor(Color.RED)
                        .setCancellable(true)
                        .updateFragment();
            }

            // Cancelled statuses get a 1500 ms delay and are then dismissed, after the message
            // above has been set.
            if (status.isCancelled())
            {
                notificationFragment
                        .createBuilder()
                        .setDelay(1500)
                        .applyThenDismiss();
            }
        }
    }

    /**
     * Called when a dialog about a bad account status is dismissed:
     * resets the colors and goes back to the login screen
     */
    private class LogoutOnDismissListener implements DialogInterface.OnDismissListener
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // Colors are reset and this screen finished before login starts, so going back from
            // login does not return here.
            Preferences.getInstance().resetColors();
            finish();
            startActivity(new Intent(CheckActivity.this, LoginActivity.class));
        }
    }

// ==================================<End>=========================================================================================
}
