/*
 * Start-up screen that decides where the app goes next and runs the first sync. onCreate sets up
 * services and colours, registers the sync callbacks and calls checkStatus(true). With location
 * on, that first pass asks the connector whether an update is needed; the answer is stored and
 * checkStatus runs again with false. That second pass, like a first pass with location off, shows
 * an update or register button, forwards a deep link to LoginActivity, or starts syncing a known
 * employee. The service callbacks set flags in syncFlags, whose callback opens CheckActivity when
 * an employee is present.
 */
package com.zennera.wheresmystaff.ui.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.ConnectorRequest;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.DialogHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DisplayUtils;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.EmailIntents;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.LocationStatus;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.net.HttpClient;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.lib_zennera.core.util.FlagSet;
import com.zennera.wheresmystaff.ui.cards.holders.ReasonHolder;
import com.zennera.wheresmystaff.ui.login.DialogFactory;
import com.zennera.wheresmystaff_realtime.R;

import java.util.List;

public class MainActivity extends AppCompatActivity {

	/**
	 * Four flags set by the callbacks: 0 on a successful employee result, 1 on any tags result, 2
	 * when no update is needed, 3 once records are sent for a known employee.
	 */
	private FlagSet syncFlags = new FlagSet(4);
	private ReasonHolder views;
	boolean backPressedOnce = false;

	/**
	 * Creates the app's notification channel; it does nothing below Android O, where channels do
	 * not exist.
	 */
	public static void setupNotificationChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String id = "WMS_1";
			String description = "WMS Notification";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(id, "Where's My Staff", importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.GREEN);
			notificationManager.createNotificationChannel(mChannel);

		}
	}

	/**
	 * Replaces the progress and info text with one button showing msg and running action; it is
	 * posted to the UI thread because network callbacks call it.
	 */
	private void showMessage(final CharSequence msg, final View.OnClickListener action){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				views.progress.setVisibility(View.GONE);
				views.infoText.setVisibility(View.GONE);
				views.reasonButton.setText(msg);
				views.reasonButton.setVisibility(View.VISIBLE);
				views.reasonButton.setOnClickListener(action);
			}
		});
	}

	private void checkStatus(boolean checkSync) {
		// When Preferences reports a forced close, the log screen is opened instead of any sync.
		if(Preferences.getInstance().consumeApplicationForcedClosed()){
			finish();
			LogActivity.start(this, "Where's My Staff");
			return;
		}

		boolean gpsIsON = LocationStatus.get(this).isLocationEnabled();
		// True on the second pass (checkSync false) or when location is off; only with location on
		// does the first pass go to the network.
		if (!checkSync || !gpsIsON) {
			final CharSequence btnText;
			final View.OnClickListener action;
			if(Preferences.getInstance().isAppNeedUpdate()) {
				btnText = getResources().getText(R.string.need_update);
				action = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						startActivity(EmailIntents.storeIntent(getPackageName()));
					}
				};
			} else if(handleDeepLink()){
				// handleDeepLink has already finished this screen and opened LoginActivity.
				return;
			} else if(AppService.getInstance().getAppState().hasEmployee()){
				if(gpsIsON) {
					// With location on, the sync starts and the callbacks set the flags as results
					// arrive.
					EmployeeServiceFactory.getInstance().getService().flushAndReset(null);
				} else {
					// With location off no sync is started, and every flag is set directly.
					syncFlags.markAllTrue();
				}
				return;
			} else {
				btnText = "Click to choose a register type";
				action = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogFactory.showRegisterDialog(new DialogHelper(MainActivity.this), MainActivity.this);
					}
				};
			}
			showMessage(btnText, action);
		} else{
			views.infoText.setText("checking for updates...");
			// The error handler is set before the request, so a failed check shows the
			// under-construction button.
			HttpClient.getInstance().setErrorHandler(new ErrorCallback());
			// The connector address can be overridden by the wms.connector.url system property.
			new ConnectorRequest(System.getProperty("wms.connector.url", "https://connector.example/new_api/connector.php"), null).execute(new SyncStatusCallback());
		}
	}

	private class SyncStatusCallback implements Consumer<Boolean> {
		@Override
		public void accept(Boolean needUpdate) {
			Preferences.getInstance().setAppNeedUpdate(needUpdate);
			// Flag 2 is set only when no update is needed; if one is, the second pass below shows
			// the update button instead.
			syncFlags.setFlag(2, !needUpdate);
			checkStatus(false);
		}
	}

	private class ErrorCallback implements Consumer<Exception>{
		@Override
		public void accept(final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The only way on from this button is closing the screen.
					showMessage(getResources().getText(R.string.web_under_construction), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
				}
			});
		}
	}

	private void applyTheme(){
		applyColors();
	}

	/**
	 * Colour 1 paints the root and colour 2 the toolbar; the toolbar colour also takes the "88"
	 * argument.
	 */
	private void applyColors(){
		String c1 = Preferences.getInstance().getColor1();
		String c2 = Preferences.getInstance().getColor2();
		DisplayUtils.applyBackground(views.root, DisplayUtils.toColorDrawable(c1, "FF30807C"));
		DisplayUtils.applyBackground(views.toolbar, DisplayUtils.toAlphaColorDrawable(c2, "FF4EAD68", "88"));
	}


	/**
	 * Sends the incoming intent on to LoginActivity so its data goes with it, and reports whether
	 * it did.
	 */
	private boolean handleDeepLink(){
		Intent intent = getIntent();
		if(intent!=null && intent.getData()!=null){
			intent.setClass(this, LoginActivity.class);
			finish();
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Each service assignment replaces the handler held by the shared service, and the flag
	 * callback runs only while this screen is open and an employee is stored.
	 */
	private void registerCallbacks() {
		syncFlags.setCallback(new Consumer<Void>() {
			@Override
			public void accept(Void unused) {
				if (!isFinishing() && EmployeeServiceFactory.getInstance().getService().getAppState().hasEmployee()) {
					finish();
					startActivity(new Intent(MainActivity.this, CheckActivity.class));
				}
			}
		});

		EmployeeServiceFactory.getInstance().getService().responseCallbacks.employeeResult = new Consumer<WebResult<Employee>>() {
			@Override
			public void accept(WebResult<Employee> result) {
				if (result.success) {
					syncFlags.setFlag(0, true);
				}
			}
		};
		EmployeeServiceFactory.getInstance().getService().responseCallbacks.tagsResult = new Consumer<WebResult<List<LocationTag>>>() {
			@Override
			public void accept(WebResult<List<LocationTag>> result) {
				//activate even it didnot complete
				syncFlags.setFlag(1, true);
			}
		};
		EmployeeServiceFactory.getInstance().getService().responseCallbacks.recordsSent = new Consumer<Void>() {
			@Override
			public void accept(Void contentEmpty) {
				if(AppService.getInstance().getAppState().hasEmployee()) {
					// Asks for fresh employee and tag data, whose results later set flags 0 and 1.
					EmployeeServiceFactory.getInstance().getService().updateEmployee();
					EmployeeServiceFactory.getInstance().getService().updateTags();
					syncFlags.setFlag(3, true);
				}
			}
		};
		EmployeeServiceFactory.getInstance().getService().responseCallbacks.pendingCount = new Consumer<Integer>() {
			@Override
			public void accept(final Integer count) {
				if(!isFinishing()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// For example a count of 3 shows "syncing local records, 3r left";
							// zero switches to the app-data message.
							if(count > 0){
								views.infoText.setText(String.format("syncing local records, %dr left", count));
							} else {
								views.infoText.setText("syncing app data...");
							}
						}
					});
				}
			}
		};
		// When the employee code changed or the employee was deleted, the only offer is a button
		// back to LoginActivity.
		EmployeeServiceFactory.getInstance().getService().validationCallbacks.onEmployeeCodeChanged = new Consumer<Void>() {
			@Override
			public void accept(Void contentEmpty) {
				showMessage(getResources().getText(R.string.button_on_employee_code_changed), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				});
			}
		};
		EmployeeServiceFactory.getInstance().getService().validationCallbacks.onEmployeeDeleted = new Consumer<Void>() {
			@Override
			public void accept(Void contentEmpty) {
				showMessage(getResources().getText(R.string.button_on_employee_deleted), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				});
			}
		};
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

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_main);
		// The factory must be ready before registerCallbacks and checkStatus use the service, and
		// Preferences before applyTheme and checkStatus read it.
		EmployeeServiceFactory.init(this);
		setupNotificationChannel(this);
		views = new ReasonHolder(findViewById(R.id.main_view));
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		Preferences.init(this);
		registerCallbacks();
		applyTheme();
		checkStatus(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clears the HttpClient error handler that checkStatus may have set.
		HttpClient.getInstance().clearErrorHandler();
	}

	/**
	 * Hook method called when an item in the options menu has been selected.
	 *
	 * @param item The item that was selected
	 * @return boolean Return false to allow normal menu processing to proceed,
	 * true to consume it here.
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {

			// Opens help and finishes this screen, so it is created again later and checkStatus
			// runs afresh.
			case R.id.menu_showHelp:
				finish();
				startActivity(new Intent(this, HelpActivity.class));
				return true;

			// Any other item is reported as handled without doing anything.
			default:
				return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
