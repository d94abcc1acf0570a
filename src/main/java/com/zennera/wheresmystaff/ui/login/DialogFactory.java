/*
 * Static helpers that build the app's alert dialogs and pickers; no state is kept between calls.
 * For settings checks, collectSettingsIssues tests device settings and permissions and returns
 * each problem as a title/content pair mapped to the action that opens a settings screen or asks
 * for a permission. checkAndShowSettingsIssues passes that map to createChoiceDialog, which lists
 * the pairs and runs the action of the tapped row. showDateRangePicker chains two date pickers
 * into a pair of date-time strings. showRegisterDialog routes a tap either to LoginActivity or to
 * an intent from EmailIntents.viewUrl.
 */
package com.zennera.wheresmystaff.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.DialogHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DeviceChecks;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.EmailIntents;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.LocationPermissions;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.LocationStatus;
import com.zennera.wheresmystaff.ui.activities.LoginActivity;
import com.zennera.wheresmystaff_realtime.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class DialogFactory {

    /**
     * Same as createDismissDialog with no dismiss listener: the message and an OK button that only
     * closes the dialog.
     */
    public static Dialog createMessageDialog(Activity context, String message) {
        return createDismissDialog(context, message, null);
    }

    /**
     * The button labels are literal strings, not resources. The Cancel button has a null listener,
     * so pressing it only closes the dialog.
     */
    public static Dialog createConfirmDialog(Activity context, String message, OnClickListener ok) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("YES", ok)
                .setNegativeButton("Cancel", null)
                .create();
    }

    /**
     * The dismiss listener runs however the dialog closes, including the OK button, whose own
     * click listener is null.
     */
    public static Dialog createDismissDialog(final Activity context, String message, OnDismissListener dismiss) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.ok), null)
                .setOnDismissListener(dismiss)
                .create();
    }

    /**
     * Shows one row per map entry and runs the mapped Consumer for the tapped row, passing it the
     * dialog.
     */
    public static Dialog createChoiceDialog(final Activity activity, HashMap<Pair<String, String>, Consumer<DialogInterface>> choices) {


        // The layout resource passed to the ArrayAdapter is 0 and is never used, because getView
        // inflates its own two-line layout.
        ArrayAdapter<Pair<String, String>> adapter = new ArrayAdapter<Pair<String, String>>(activity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is. Only a new row is inflated, and both texts are
                // rewritten every time.
                View view = convertView;
                if (view == null) {
                    view = View.inflate(getContext(), R.layout.z_layout_double_list_item, null);
                }
                TextView text1 = (TextView) view.findViewById(R.id.text1);
                TextView text2 = (TextView) view.findViewById(R.id.text2);
                text1.setText(getItem(position).first);
                text2.setText(getItem(position).second);
                return view;
            }
        };
        // This list is filled in the same loop as the adapter, so position i in the adapter and
        // index i here refer to the same choice.
        final ArrayList<Consumer<DialogInterface>> actions = new ArrayList<>(choices.size());
        // HashMap iteration order is unspecified, so the order of rows can differ from the order
        // in which issues were added. The pairing of row and action still holds.
        for (Pair<String, String> choice : choices.keySet()) {
            adapter.add(choice);
            actions.add(choices.get(choice));
        }

        return new AlertDialog.Builder(activity).setAdapter(adapter,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's adapter position, which is also the index into
                        // actions.
                        Callbacks.accept(actions.get(which), dialog);
                    }
                }).setCancelable(false).create();
    }

    /**
     * whichSettings: 1 checks location, 2 checks camera or NFC, any other value checks both.
     */
    public static HashMap<Pair<String, String>, Consumer<DialogInterface>> collectSettingsIssues(
            final Activity activity, final int requestCode,
            int whichSettings, boolean forceQr) {

        // Keys are Pair objects, which compare both strings by value. If a check adds the same
        // title/content pair twice, as the recursive calls below can, the two merge into one
        // entry, and the later action replaces the earlier one.
        HashMap<Pair<String, String>, Consumer<DialogInterface>> result = new HashMap<>();

        // always check for developer options and time settings
        if (!DeviceChecks.isAutoTimeEnabled(activity))
            result.put(new Pair<>(activity.getString(R.string.enable_default_time_title),
                    activity.getString(R.string.enable_default_time_content)), new Consumer<DialogInterface>() {
                @Override
                public void accept(DialogInterface value) {
                    activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                }
            });
        // The time and time-zone issues are separate keys, but both actions open the same date
        // settings screen.
        if (!DeviceChecks.isAutoTimeZoneEnabled(activity))
            result.put(new Pair<>(activity.getString(R.string.enable_default_time_title_zone),
                    activity.getString(R.string.enable_default_time_content_zone)), new Consumer<DialogInterface>() {
                @Override
                public void accept(DialogInterface value) {
                    activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                }
            });
        if (DeviceChecks.isDeveloperOptionsEnabled(activity))
            result.put(new Pair<>(activity.getString(R.string.disable_fake_app),
                    activity.getString(R.string.disable_fake_app_content)), new Consumer<DialogInterface>() {
                @Override
                public void accept(DialogInterface value) {
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                }
            });

        // Filled by whichever location or NFC branch finds a problem, then stored by a single put.
        // Paths that break early skip that put.
        Pair<String, String> strings;
        Consumer<DialogInterface> consumer;
        switch (whichSettings) {
            case(1):
                // The Consumer checks again when tapped. If the permission is blocked it opens the
                // app's settings screen; otherwise it requests fine location with requestCode,
                // which comes back to the activity's permission-result callback.
                if (!LocationPermissions.isGranted(activity))
                    result.put(new Pair<>(activity.getString(R.string.enable_location_permission_title),
                            activity.getString(R.string.enable_location_permission_content)), new Consumer<DialogInterface>() {
                        @Override
                        public void accept(DialogInterface value) {
                            if (LocationPermissions.isLocationPermissionBlocked(activity))
                                activity.startActivity(EmailIntents.appSettings(activity));
                            else activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
                        }
                    });
                // Location off gives one item, and GPS and network are not checked. Location on
                // with GPS and network both off gives two items, GPS and network. Location on with
                // network on gives at most the GPS item, because the break skips the put at the
                // end of the case.
                if (!LocationStatus.get(activity).isLocationEnabled()) {
                    strings = new Pair<>(activity.getString(R.string.enable_location_title),
                            activity.getString(R.string.enable_location_message));
                    consumer = new Consumer<DialogInterface>() {
                        @Override
                        public void accept(DialogInterface value) {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    };
                } else {
                    if (!LocationStatus.get(activity).isGpsEnabled())
                        result.put(new Pair<>(activity.getString(R.string.enable_gps_title),
                                activity.getString(R.string.enable_gps_content)), new Consumer<DialogInterface>() {
                            @Override
                            public void accept(DialogInterface value) {
                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });

                    if (LocationStatus.get(activity).isNetworkEnabled()) break;
                    strings = new Pair<>(activity.getString(R.string.enable_network_provider_title),
                            activity.getString(R.string.enable_network_provider_content));
                    consumer = new Consumer<DialogInterface>() {
                        @Override
                        public void accept(DialogInterface value) {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    };
                }
                result.put(strings, consumer);
                break;

            case(2):

                // If the device has no NFC hardware or forceQr is set, the camera
                // permission and all location checks apply and NFC is not checked.
                if (!DeviceChecks.hasNfcHardware(activity) || forceQr) {
                    if (!LocationPermissions.hasCameraPermission(activity))
                        result.put(new Pair<>(activity.getString(R.string.enable_camera_title),
                                activity.getString(R.string.enable_camera_content)), new Consumer<DialogInterface>() {
                            @Override
                            public void accept(DialogInterface value) {
                                if (LocationPermissions.isCameraPermissionBlocked(activity))
                                    activity.startActivity(EmailIntents.appSettings(activity));
                                else
                                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA},requestCode);
                            }
                        });
                    // Recursion one level deep, with whichSettings 1, adds the location permission
                    // and location provider items to the camera item.
                    result.putAll(collectSettingsIssues(activity, requestCode, 1, forceQr));
                    break;
                }
                // This point is reached only with NFC hardware and forceQr false. If NFC is on,
                // nothing is added; if it is off, only the NFC item is added, and no camera or
                // location checks run.
                if (DeviceChecks.hasNfc(activity)) break;
                strings = new Pair<>(activity.getString(R.string.enable_nfc_title),
                        activity.getString(R.string.enable_nfc_content));
                consumer = new Consumer<DialogInterface>() {
                    @Override
                    public void accept(DialogInterface value) {
                        // Below Jelly Bean, tapping this row starts no settings screen.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        }
                    }
                };
                result.put(strings, consumer);
                break;

            // Runs case 1 and then case 2. When case 2 recurses into case 1 again, the repeated
            // location items merge by key.
            default:
                result.putAll(collectSettingsIssues(activity, requestCode, 1, forceQr));
                result.putAll(collectSettingsIssues(activity, requestCode, 2, forceQr));
                break;

        }

        return result;
    }

    /**
     * Opens a "from" picker, and only after a date is set there opens a "to" picker. The callback
     * fires once both are chosen. Both pickers start at the date read from one Calendar taken at
     * call time.
     */
    public static void showDateRangePicker(final FragmentManager fragmentManager, final Consumer<Pair<String,String>> callback) {

        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog fromView, final int fromYear, final int fromMonth, final int fromDay) {
                DatePickerDialog toPicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog toView, int toYear, int toMonth, int toDay) {
                        // Picker months count from 0, hence the +1. Numbers are not zero-padded,
                        // so fromMonth 0 with fromDay 5 gives "-1-5 00:00:00" after the year. The
                        // start is set to the first second of its day and the end to the last
                        // second.
                        Callbacks.accept(callback, new Pair<String, String>(String.format(Locale.ENGLISH, "%d-%d-%d 00:00:00", fromYear, fromMonth+1, fromDay),
                                String.format(Locale.ENGLISH, "%d-%d-%d 23:59:59", toYear, toMonth+1, toDay)));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Tags "from" and "to" name the two picker fragments in the FragmentManager.
                toPicker.show(fragmentManager, "to");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show(fragmentManager, "from");
    }

    /**
     * Inflates a two-button layout into a dialog. Each button first checks for internet access,
     * then finishes the current activity and starts either LoginActivity or the intent from
     * EmailIntents.viewUrl.
     */
    public static void showRegisterDialog(DialogHelper helper, final Activity activity) {

        View view = View.inflate(helper.getContext(), R.layout.layout_chose_register_dialog, null);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, a toast is shown and the dialog stays open, so the user can
                // tap again.
                if (!DeviceChecks.hasInternet(activity) ) {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    return;
                }

                switch (v.getId()) {
                    case(R.id.bt_emp):
                    {
                        activity.finish();
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        break;
                    }
                    case(R.id.bt_admin):
                    {
                        activity.finish();
                        Intent intent = EmailIntents.viewUrl("https://registration.example/register.php");
                        activity.startActivity(intent);
                        break;
                    }
                }
            }
        };
        view.findViewById(R.id.bt_admin).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_emp).setOnClickListener(clickListener);

        // The builder's show() creates the window, so getWindow() can take the background color
        // here. The dialog is then also passed to helper.show.
        Dialog dialog = new AlertDialog.Builder(activity).setView(view).show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.zennera_green_light)));
        dialog.setCancelable(true);
        helper.show(dialog);
    }

    /**
     * Returns true only when at least one issue was found and its choice dialog was passed to the
     * helper, so a caller can hold its flow until the user acts. It returns false when nothing
     * needs fixing.
     */
    public static boolean checkAndShowSettingsIssues(DialogHelper helper, Activity activity,
                                                     int requestCode, int whichSettings, boolean forceQr)  {

        HashMap<Pair<String,String>, Consumer<DialogInterface>> choices = collectSettingsIssues(activity, requestCode, whichSettings, forceQr);

        if (choices.size() > 0) {
            Dialog dialog = createChoiceDialog(activity, choices);
            helper.show(dialog);
            return true;
        }
        return false;
    }


    /**
     * The content is appended directly after the needed_permission string, with no separator added
     * here. The single button opens the app's settings screen.
     */
    public static Dialog createPermissionDialog(final Activity activity, String content) {
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.needed_permission) + content)
                .setPositiveButton(activity.getString(R.string.settings), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(EmailIntents.appSettings(activity));
                    }
                }).create();
    }
}
