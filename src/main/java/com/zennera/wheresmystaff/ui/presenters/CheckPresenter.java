/*
 * Drives the check-in and check-out toolbar: it binds the swipe button, theme colours and a status
 * listener, then runs each check as a small state machine. A check begins in onCheckClicked or
 * retryCheck, which either waits for a location (geo check) or for a scan. Scan results arrive
 * through onQrReceived or onNfcTagReceived, and a QR code then waits for a location as well.
 * Boolean flags shared by these callbacks decide whether an incoming result is used or ignored.
 * Each step reports progress to the state listener as a CheckStatus, and the recording itself is
 * handed to AppService.
 */
package com.zennera.wheresmystaff.ui.presenters;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.zennera.wheresmystaff.core.AppChecks;
import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.model.StaffModel;
import com.zennera.wheresmystaff.lib_external.views.swipe.StatusView;
import com.zennera.wheresmystaff.lib_zennera.core.observable.ObservableValue;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Function;
import com.zennera.wheresmystaff.lib_zennera.androidz.ViewUtils;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DisplayUtils;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.NotificationHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.ToastHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.ViewTools;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.lib_zennera.androidz.preferences.PropertyPreference;
import com.zennera.wheresmystaff.services.LocationIntentService;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.ui.cards.holders.ToolbarHolder;
import com.zennera.wheresmystaff.ui.status.CheckStatus;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff_realtime.R;

public class CheckPresenter implements View.OnClickListener {


    /**
     * Receives every CheckStatus step through ViewUtils.dispatch; it stays unset until
     * setStateListener is called.
     */
    private Consumer<CheckStatus> stateListener;

    /**
     * True between starting a check and the first QR or NFC result, so a scan that arrives unasked
     * is dropped.
     */
    private boolean awaitingScan = false;
    /**
     * Gates onLocationResult: a location is only used while this is set, either by a geo check or
     * after a QR scan.
     */
    private boolean awaitingLocation = false;
    /**
     * Together with awaitingLocation, chooses a QR check with pendingTag over a plain geo check
     * when the location arrives.
     */
    private boolean awaitingTagLocation = false;
    private String pendingTag = null;
    /**
     * Set by startLocationWait and cleared by startCheck, so retryCheck repeats the check that was
     * started last.
     */
    private boolean locationCheck = false;

    public final ToolbarHolder view;
    private Activity activity;

    private AppChecks appState;

    /**
     * Reads the checked-in state again on each call, so the swipe button follows status changes
     * without being rebound.
     */
    private class CheckedPredicate implements Function<Boolean, Void> {
        @Override
        public Boolean apply(Void unused) {
            return appState.isCheckedIn();
        }
    }

    /**
     * A checked-in user can only swipe LEFT and a checked-out user only RIGHT, the way the arrow
     * points.
     */
    private class SwipeDirectionPredicate implements Function<Boolean, StatusView> {

        @Override
        public Boolean apply(StatusView direction) {
            if (appState.isCheckedIn()) {
                return direction == StatusView.LEFT;
            } else {
                return direction == StatusView.RIGHT;
            }
        }
    }


    public CheckPresenter(Activity activity, ToolbarHolder checkHolder){
        view = checkHolder;
        this.activity = activity;
        // appState is assigned a few lines below, but the predicates only read it when they are
        // applied.
        checkHolder.content.checkButton.bindSwipe(new SwipeDirectionPredicate(), new CheckedPredicate());
        checkHolder.closeButton.setOnClickListener(this);
        appState = EmployeeServiceFactory.getInstance().getService().getAppState();
        bindColors();
        bindColorListeners();

    }


    /**
     * Applies the saved colours once at start-up, falling back to the built-in defaults when a
     * preference can't be used; the toolbar colour also gets the alpha "88".
     */
    private void bindColors(){
        String color1 = Preferences.getInstance().getColor1();
        String color2 = Preferences.getInstance().getColor2();
        ColorDrawable colorDrawable1 = DisplayUtils.toColorDrawable(color1, "FF30807C");
        ColorDrawable colorDrawable2 = DisplayUtils.toAlphaColorDrawable(color2, "FF4EAD68", "88");
        DisplayUtils.applyBackground(view.parentView, colorDrawable1);
        DisplayUtils.applyBackground(view.toolbar, colorDrawable2);
    }

    private void bindColorListeners(){
        // Status value 1 is the checked-in state here: the notification is shown and the button
        // offers check-out, and any other value offers check-in.
        EmployeeServiceFactory.getInstance().getService().getAppState().getSession().getEmployeeStore().getObservables().getStatus().setListener(new ObservableValue.ChangeListener<Integer>() {
            @Override
            public void onChange(Integer oldValue, Integer newValue) {
                updateCheckNotification(newValue);
                view.content.checkButton.setLabel(newValue == 1 ?
                        activity.getString(R.string.check_out_text)
                        : activity.getString(R.string.check_in_text));
            }
        });

        PropertyPreference.getInstance()
                .addListener("color1", new PropertyPreference.OnChangeListener() {
                    @Override
                    public void onChanged(String defaultColor, String newValue) {
                        // The view is reset before the new background is applied, and the default
                        // passed by the preference callback is the fallback colour.
                        ViewTools.reset(view.parentView);
                        ColorDrawable colorDrawable1 = DisplayUtils.toColorDrawable(newValue, defaultColor);
                        DisplayUtils.applyBackground(view.parentView, colorDrawable1);
                    }
                });

        PropertyPreference.getInstance()
                .addListener("color2", new PropertyPreference.OnChangeListener() {
                    @Override
                    public void onChanged(String defaultColor, String newValue) {
                        ViewTools.reset(view.toolbar);
                        ColorDrawable colorDrawable2 = DisplayUtils.toAlphaColorDrawable(newValue, defaultColor, "88");
                        DisplayUtils.applyBackground(view.toolbar, colorDrawable2);
                    }
                });
    }

    /**
     * Records that the next retry should repeat a geo check, then waits for onLocation or
     * onLocationResult to supply the fix.
     */
    public void startLocationWait(){
        locationCheck = true;
        awaitingLocation = true;
        ViewUtils.dispatch(stateListener, CheckStatus.WAITING_FOR_LOCATION);
    }



    /**
     * A mock location ends the check: both flags are cleared, so the block below is skipped and
     * only FAKE_LOCATION is reported.
     */
    public void onLocationResult(double lat, double lng, double accuracy, boolean fakeLocation){
        if (fakeLocation) {
            Logger.log("Check","fake location received");
            awaitingLocation = false;
            awaitingTagLocation = false;
            ViewUtils.dispatch(stateListener, CheckStatus.FAKE_LOCATION);
        }
        if (awaitingLocation) {
            if (!awaitingTagLocation) {
                Logger.logFormatted("Check", "proceed with geo check with lat %f & lng %f & acc %f", lat, lng, accuracy);
                // If recording fails no status is dispatched, and the flag is still cleared below,
                // so the user has to retry.
                if (AppService.getInstance().recordGeoCheck(lat, lng, accuracy)) {
                    ViewUtils.dispatch(stateListener, CheckStatus.CHECKED_GEO);
                }
            } else {
                // pendingTag is set by onQrReceived together with awaitingTagLocation, so it is
                // present on this path.
                assert this.pendingTag != null;
                awaitingTagLocation = false;
                Logger.logFormatted("Check", "proceed with qr tag request with tag %s", this.pendingTag);
                if (AppService.getInstance().recordQrCheck(lat, lng, accuracy, pendingTag)) {
                    ViewUtils.dispatch(stateListener, CheckStatus.CHECKED_QR);
                }
            }
        }
        // Cleared on every path, so one location serves at most one check.
        awaitingLocation = false;
    }

    public void onLocation(Location location){
        // Passes the platform's mock-location flag through, so the shared logic above handles the
        // FAKE_LOCATION case.
        onLocationResult(location.getLatitude(), location.getLongitude(), location.getAccuracy(), LocationIntentService.isMockLocation(location));
    }



    public void setTopBarAction(Consumer<View> callback) {
        view.content.checkButton.setLongClickCallback(callback);
    }




    /**
     * The same id, 9134, is used to show and to cancel, so the ongoing notification is replaced
     * rather than stacked.
     */
    public void updateCheckNotification(Integer newStatus) {
        if (newStatus == 1){
            NotificationHelper.show(activity, activity.getString(R.string.notification_title),
                    activity.getString(R.string.notification_content), 9134, true);
        } else {
            NotificationManagerCompat.from(activity).cancel(9134);
        }
    }


    public void onQrReceived(String code){
        Logger.logFormatted("Check","qr received %s", code);
        // When check-out validation is on, an empty code cancels the check; resetCheck clears
        // awaitingScan, so the block below is skipped.
        if (appState.getSession().getEmployeeState().getCheckOutValidation().getValue()) {
            if (code.isEmpty()){
                Logger.log("Check","received empty tag");
                resetCheck();
                ViewUtils.dispatch(stateListener, CheckStatus.TASK_CANCELLED);
            }
        }
        // Example: after startCheck, scanning "A1" sets pendingTag to "A1" and waits for a
        // location, which onLocationResult then records as a QR check.
        if (awaitingScan){
            pendingTag = code;
            awaitingTagLocation = true;
            awaitingLocation = true;
            Logger.log("Check","waiting for location");
            ViewUtils.dispatch(stateListener, CheckStatus.WAITING_FOR_LOCATION);
        }
        awaitingScan = false;
    }


    public void startCheck(){
        locationCheck = false;
        StaffModel.ObservableFields dataFields = appState.getSession().getEmployeeStore().getObservables();
        // Inactive staff that is checked in is checked out at once with an empty tag and no location
        if (!dataFields.getCheckOutValidation().getValue() && dataFields.getStatus().getValue() == 1) {
            // Both flags are set so the two calls below go through: onQrReceived("") stores an
            // empty tag, and the zero location then records it as a QR check at once.
            awaitingLocation = true;
            awaitingScan = true;
            onQrReceived("");
            onLocationResult(0, 0,
                    0, false);
        } else {
            // The NFC path only waits, leaving onNfcTagReceived to finish the check, while the
            // camera path opens the ZXing scanner, whose result is expected back through
            // onQrReceived.
            awaitingScan = true;
            if (AppService.getInstance().getAppState().getSession().usesNfc()){
                ViewUtils.dispatch(stateListener, CheckStatus.WAITING_FOR_TAG);
            } else {
                ViewUtils.dispatch(stateListener, CheckStatus.WAITING_FOR_CAMERA);
                ToastHelper.show(activity, activity.getString(R.string.scan_hint));
                new IntentIntegrator(activity).initiateScan();
            }
        }
    }



    public void setStateListener(Consumer<CheckStatus> listener){
        this.stateListener = listener;
    }


    /**
     * Only a tag that arrives while a scan is awaited is recorded; the flag is then cleared, so a
     * second tag is ignored.
     */
    public void onNfcTagReceived(String tagId){
        if (awaitingScan) {
            Logger.logFormatted("Check", "proceed with nfc tag request with tag %s", tagId);
            if (AppService.getInstance().recordNfcCheck(tagId)) {
                ViewUtils.dispatch(stateListener, CheckStatus.CHECKED_NFC);
            }
        }
        awaitingScan = false;
    }


    public void onCheckClicked() {
        // Check type "1" (of the record checked in with) records a location-only geo check with no
        // scan. Any other value needs a tag or QR code first.
        if (appState.isLastRecordGeo()) {
            startLocationWait();
        } else {
            startCheck();
        }
    }

    /**
     * Clears every wait flag so late scan or location results are dropped; locationCheck is kept
     * so retryCheck still knows the last kind.
     */
    public void resetCheck() {
        awaitingLocation = false;
        awaitingScan = false;
        awaitingTagLocation = false;
    }


    public void retryCheck() {
        if (locationCheck) {
            startLocationWait();
        } else {
            startCheck();
        }
    }

    /**
     * Location tracking is only switched here on check-in, enabled when real-time is on and the
     * last record was a geo check; check-out only cancels the notification.
     */
    public void onCheckStateChanged() {
        if (appState.isCheckedIn()){
            updateCheckNotification(1);
            AppService.getInstance().getLocationToggle().setTrackingEnabled(appState.isRealTime() && appState.isLastRecordGeo());
        } else {
            updateCheckNotification(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close button is wired to this listener, so other views are ignored.
        if (view.getId() == R.id.bt_close){
            activity.finish();
        }
    }

    public int getEnterAnimation() {
        // A checked-in user (status 1) gets the reverse enter animation, which matches the swipe
        // going the other way.
        return EmployeeServiceFactory.getInstance().getService().getAppState().getSession().getEmployeeState().getStatus().getValue() == 1?
                R.anim.enter_reverse: R.anim.enter;
    }
}
