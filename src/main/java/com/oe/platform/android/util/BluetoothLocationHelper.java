/*
 * Gates Bluetooth and location use behind system checks and dialogs shown on App.mainActivity,
 * plus two connectivity checks. checkBluetoothEnabled looks up the adapter. If the adapter is off,
 * it shows a dialog whose buttons and cancel path end in the BleCallback. The shared dialogShowing
 * flag is raised before that dialog is built and lowered by its dismiss listener.
 * checkLocationPermission is limited by the shared throttle: it requests coarse location through
 * requestPermission, continues in onPermissionResult, and may ask about GPS through needGpsPrompt
 * and promptEnableGps.
 */
package com.oe.platform.android.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.main.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.ui.config.UiHelper;
import com.dalvetec.utils.Util;

public class BluetoothLocationHelper {

	private static final String TAG = "k";
	/**
	 * Shared by every checkLocationPermission call; when tryPass() does not let a call through,
	 * that call skips all checks and reports onSuccess at once. Built with 60 * 1000, that is
	 * 60000.
	 */
	private static Util.Gap throttle = new Util.Gap(60 * 1000);
	/**
	 * Raised when the enable-Bluetooth dialog is about to be built, and cleared only by its
	 * dismiss listener or by an exception in checkBluetoothEnabled; while it is up, further checks
	 * report onEnabled without a second dialog.
	 */
	public static boolean dialogShowing = false;

	/**
	 * Result of checkBluetoothEnabled: onEnabled when the adapter is on, the user confirms, a
	 * dialog is already up or no dialog can be shown; onCancelled when BLE is unsupported or the
	 * user declines or backs out.
	 */
	public interface BleCallback {

		void onEnabled();

		void onCancelled();
	}

	/**
	 * The request is dropped, and the callback never fires, when there is no current MainActivity.
	 * The callback is stored under requestCode, so a later request with the same code replaces it.
	 */
	public static void requestPermission(int requestCode,
			String[] permissions, ActivityCompat.OnRequestPermissionsResultCallback callback) {

		if(App.mainActivity != null && App.mainActivity instanceof MainActivity) {
			App.mainActivity.putPermissionCallback(requestCode, callback);
			// The callback is registered before the system request is made, so it is in place when
			// the result arrives.
			ActivityCompat.requestPermissions(App.mainActivity, permissions, requestCode);
		}
	}

	public static void checkBluetoothEnabled(BleCallback _callback) {
		// A null callback is swapped for one that ignores both results, so the calls below need no
		// null checks.
		final BleCallback callback = _callback == null ? new BleCallback() {
			@Override
			public void onEnabled() {

			}

			@Override
			public void onCancelled() {

			}
		} : _callback;

		// A dialog from an earlier call is still up; this caller gets onEnabled at once and is not
		// tied to that dialog's outcome.
		if(dialogShowing) {
			callback.onEnabled();
			return;
		}

		try {
			final Context appContext = CoreData.application;
			// Ensure this device supports BLE
			if (!appContext.getPackageManager().
					hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ||
					appContext.getSystemService(Context.BLUETOOTH_SERVICE) == null) {
				// Unsupported devices end here with a toast and onCancelled; no dialog is shown
				// and dialogShowing is left as it was.
				UiHelper.showToast(R.string.ble_not_supportted, true);
				callback.onCancelled();
				return;
			}

			final BluetoothAdapter adapter;
			final BluetoothManager manager = (BluetoothManager)appContext.getSystemService(
					Context.BLUETOOTH_SERVICE);
			// From API 18 the adapter comes from BluetoothManager; below that, or when the manager
			// is null, the static default adapter is used.
			if (android.os.Build.VERSION.SDK_INT >= 18 && manager != null) {
				adapter = manager.getAdapter();
			} else {
				// Initializes Bluetooth adapter.
				adapter = BluetoothAdapter.getDefaultAdapter();
			}

			// Bluetooth is already on
			if (adapter != null && adapter.isEnabled()) {
				callback.onEnabled();
				return;
			}


			// The dialog needs an activity to attach to, so it is offered only when the adapter
			// exists, is off and App.mainActivity is set.
			if (adapter != null && !adapter.isEnabled() && App.mainActivity != null) {
				// Raised before the dialog is built, so a call that arrives while it is open
				// short-circuits in the dialogShowing check above.
				dialogShowing = true;

				final AlertDialog alertDialog = new AlertDialog.Builder(App.mainActivity)
						.setMessage(R.string.require_open_ble)
						.setPositiveButton(R.string.confirm, (dialog, which) -> onEnableClicked(adapter, callback, dialog, which))
						.setNegativeButton(R.string.cancel, (dialog, which) -> onBleCancelClicked(callback, dialog, which))
						.setOnCancelListener((dialog) -> onBleDismissed(callback, dialog))				.create();
				// Every way the dialog closes passes through dismiss, so this listener is the one
				// place the flag is reset.
				alertDialog.setOnDismissListener((dialog) -> onDialogDismissed(dialog));
				alertDialog.show();
				return;
			}
			// Reached when no adapter was found, or the adapter is off but there is no activity to
			// host the dialog; the caller still receives onEnabled.
			callback.onEnabled();

		} catch (Exception e) {
			// Any exception clears the flag so later checks do not keep short-circuiting; the
			// callback is not called on this path.
			dialogShowing = false;
		}
	}

	/**
	 * A back press or outside touch cancels the dialog, and that counts as declining.
	 */
	private static void onBleDismissed(BleCallback callback, final DialogInterface dialog) {
		callback.onCancelled();
	}

	private static void onBleCancelClicked(BleCallback callback, DialogInterface dialog, int which) {
		// dismiss() does not fire the cancel listener, so onCancelled runs once on this path.
		dialog.dismiss();
		callback.onCancelled();
	}

	private static void onEnableClicked(BluetoothAdapter adapter, BleCallback callback, DialogInterface dialog, int which) {
		dialog.dismiss();
		// enable() only asks the adapter to turn on; onEnabled follows immediately, without
		// waiting for the adapter state to change.
		adapter.enable();
		callback.onEnabled();
	}

	private static void onDialogDismissed(final DialogInterface dialog) {
		dialogShowing = false;
	}

	public interface SuccessCallback {
		void onSuccess();
	}

	public static void checkLocationPermission(SuccessCallback _callback) {

		final SuccessCallback callback = _callback == null ? () -> doNothing() : _callback;
		// When tryPass() refuses, the permission and GPS checks are skipped entirely.
		if(throttle.tryPass()) {
			// Built up front so that both the direct path and the permission-result path show the
			// same GPS prompt for this callback.
			Runnable prompter =
					() -> promptEnableGps(callback);
			// Not granted yet: request it and continue in onPermissionResult
			if(!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// Code 1100 matches the case handled in onPermissionResult; nothing more runs
				// here, and the flow resumes there once the user answers.
				requestPermission(1100,
						new String[]{
								Manifest.permission.ACCESS_COARSE_LOCATION
						}, (requestCode, permissions, grantResults) -> onPermissionResult(callback, prompter, requestCode, permissions, grantResults)
				);
			} else {
				if (needGpsPrompt()) {
					prompter.run();
				} else {
					callback.onSuccess();
				}
			}
		} else {
			callback.onSuccess();
		}
	}

	private static void onPermissionResult(SuccessCallback callback, Runnable prompter, int requestCode, String[] permissions, int[] grantResults) {

		// Only request code 1100 is handled; a result for any other code calls nothing, so the
		// callback never fires.
		switch (requestCode) {
			case 1100: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if(needGpsPrompt()) {
						prompter.run();
					} else {
						callback.onSuccess();
					}
				} else {
					// Denied or empty result: with no activity to explain the denial on, the flow
					// simply reports success.
					if (App.mainActivity == null) {
						callback.onSuccess();
						return;
					}
					// The dialog offers the app's settings page; whichever way it closes, the
					// callback gets onSuccess, so a denial never blocks the caller.
					new AlertDialog.Builder(App.mainActivity)
							.setMessage(R.string.need_location)
							.setPositiveButton(R.string.confirm, (dialog, which) -> openAppSettings(callback,dialog, which))
							.setNegativeButton(R.string.cancel, (dialog, which) -> onLocationOkClicked(callback,dialog, which))
							.setOnCancelListener((dialog) -> onLocationDismissed(callback,dialog)).show();
				}
			}
		}
	}

	private static boolean needGpsPrompt() {
		final GlobalNetwork network = NetworkUiHelper.getNetwork();
		// Any active LAN on NetworkUiHelper's network means no GPS prompt, whatever the GPS state.
		if(network != null && network.getActiveLans().size() > 0) {
			return false;
		}
		// Below Android M the GPS provider is not checked and the answer is false; from M on, a
		// missing LocationManager or a disabled GPS provider asks for the prompt.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final LocationManager service = CoreData.application.getSystemService(LocationManager.class);
			if(service == null || !service.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				return true;
			}
		}
		return false;
	}

	private static void onLocationDismissed(SuccessCallback callback, DialogInterface dialog) {
		callback.onSuccess();
	}

	private static void onLocationOkClicked( SuccessCallback callback, DialogInterface dialog, int which) {
		dialog.dismiss();
		callback.onSuccess();
	}

	public static boolean isNetworkAvailable(Context context){
		// A null context or any failure during the lookup yields false rather than an exception.
		if(context == null) return false;

		try{
			ConnectivityManager manager =
					(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager == null) return false;

			NetworkInfo info = manager.getActiveNetworkInfo(); // Allows both wifi & mobile network.
			if(info == null) return false;
			// isAvailable() is used, not isConnected(), so an available network that is not yet
			// connected still counts.
			return info.isAvailable();

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	public static boolean hasPermission(String permissionName ) {
		//判断是否有权限
		return ActivityCompat.checkSelfPermission(CoreData.application,
				permissionName) == PackageManager.PERMISSION_GRANTED;
	}

	private static void doNothing() {
	}

	private static void promptEnableGps(SuccessCallback callback) {
		// With no activity to host the prompt, the flow completes with onSuccess at once.
		if (App.mainActivity == null) {
			callback.onSuccess();
			return;
		}
		new AlertDialog.Builder(App.mainActivity)
				.setMessage(R.string.please_enable_gps)
				.setPositiveButton(R.string.button_ok, (dialog, which) -> onGpsOkClicked(callback,dialog, which))
				.setNegativeButton(R.string.cancel, (dialog, which) -> onGpsCancelClicked(callback,dialog, which))
				.setOnCancelListener((dialog) -> onGpsDismissed(callback,dialog)).show();
	}

	private static void onGpsDismissed(SuccessCallback callback, final DialogInterface dialog) {
		callback.onSuccess();
	}
	private static void openAppSettings(SuccessCallback callback, DialogInterface dialog, int which) {
		dialog.dismiss();
		// The URI names the package whose app details screen is opened.
		final Uri packageURI = Uri.parse("package:com.oe.platform.android.main");
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

		// The intent is started from the application context, so it needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CoreData.application.startActivity(intent);
		// onSuccess fires right after the settings screen is launched, not when the user comes
		// back.
		callback.onSuccess();
	}

	private static void onGpsCancelClicked(SuccessCallback callback, DialogInterface dialog, int which) {
		// Declining the GPS prompt shows a toast but still ends in onSuccess.
		UiHelper.showToast(R.string.no_location_tips, true);
		callback.onSuccess();
		dialog.dismiss();
	}

	private static void onGpsOkClicked(SuccessCallback callback, DialogInterface dialog, int which) {
		// Confirming only closes the dialog; no location settings screen is opened here.
		dialog.dismiss();
		callback.onSuccess();
	}

	public static boolean isWifiConnected(Context context) {
		try {
			// There is no null check on context: a null context throws inside the try and yields
			// false.
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				return false;
			}

			NetworkInfo info = manager.getActiveNetworkInfo(); // Allows both wifi & mobile network.
			if (info == null) {
				return false;
			}

			// True only for a connected active network of type TYPE_WIFI, so mobile data gives
			// false.
			return info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
