/*
 * Builds a share link for a network and shows it as a QR code, with an optional time window and a
 * role chosen from spinners. createContentView finds the views, wires clicks and fills the
 * spinners with the current time as the start and six hours later as the end. On confirm,
 * submitShare rebuilds the start and end times from spinner positions, picks the network from the
 * "shareNetId" argument or the local network, and sends the share request. The result callback
 * turns the returned link into a QR bitmap, which is shown on the UI thread.
 */
package com.oe.platform.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.TintImageView;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher.NetworkListener;
import com.ws.up.frame.network.NetworkShare.SharedNetwork;
import com.ws.up.ui.config.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ShareNetworkFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG12 = "h";

	public ImageView backButton;

	public ImageView qrImage;

	public Spinner startYearSpinner;

	public Spinner startMonthSpinner;

	public Spinner startDaySpinner;

	public Spinner startHourSpinner;

	public Spinner startMinuteSpinner;

	public Spinner endYearSpinner;

	public Spinner endMonthSpinner;

	public Spinner endDaySpinner;

	public Spinner endHourSpinner;

	public Spinner endMinuteSpinner;

	public EditText startSecondEdit;

	public EditText endSecondEdit;

	public Button confirmButton;

	public RadioButton foreverRadio;

	public RadioButton tempRadio;

	public TextView endTimeText;

	public TextView titleText;

	public TintImageView tintBackImage;

	public RelativeLayout topBar;

	public LinearLayout endTimeLayout;

	public Spinner roleSpinner;

	public Spinner startAmPmSpinner;

	public Spinner endAmPmSpinner;

	NetworkListener shareListener = new com.ws.up.frame.network.NetworkDispatcher.NoOpListener() {
	};

	private void onShareResult(int procCode, String message, String networkLink) {
		// Any code other than SUCC only shows a toast; the QR code is drawn only on success.
		if (procCode != ProcCodes.SUCC) {
			UiHelper.showToast(R.string.share_failed, true);
		} else {
			showQrCode(networkLink);
		}
	}

	private void showQrBitmap(Bitmap bitmap) {
		qrImage.setImageBitmap(bitmap);
	}

	private void linkDayToMonth(final Spinner monthSpinner, final Spinner daySpinner) {
		// Only a change of month rebuilds the day list, using the year from the matching start or
		// end year spinner.
		monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DATE, 1);
				// Year spinner positions count from 1970, so position 54 means 2024.
				calendar.set(Calendar.YEAR, 1970 + (monthSpinner == endMonthSpinner ? endYearSpinner : startYearSpinner).getSelectedItemPosition());
				calendar.set(Calendar.MONTH, position);
				int maxDay = calendar.getActualMaximum(Calendar.DATE);
				int selectedPosition = daySpinner.getSelectedItemPosition();
				// Clamps the chosen day to the new month: day position 30 (the 31st) with February
				// 2023 gives a maxDay of 28 and position 27.
				if (selectedPosition >= maxDay) {
					selectedPosition = maxDay - 1;
				}
				ArrayAdapter<String> dayAdapter = AppHelper
						.createNumberSpinnerAdapter(getActivity(), 1, maxDay + 1, "%02d");
				AppHelper.setSpinnerAdapter(daySpinner, selectedPosition, dayAdapter);
			}

			@Override public void onNothingSelected(AdapterView<?> parent) { }
		});
	}

	private void findViews(View contentView) {
		backButton = (ImageView) contentView.findViewById(R.id.share_notwork_back);
		// Looks up the same id as backButton, so both fields hold the same view.
		tintBackImage = (TintImageView) contentView.findViewById(R.id.share_notwork_back);
		titleText = (TextView) contentView.findViewById(R.id.tv_title);
		topBar = (RelativeLayout) contentView.findViewById(R.id.rl_top);
		qrImage = (ImageView) contentView.findViewById(R.id.network_qr_code);

		startYearSpinner = (Spinner) contentView.findViewById(R.id.start_time_year);
		startMonthSpinner = (Spinner) contentView.findViewById(R.id.start_time_months);
		startDaySpinner = (Spinner) contentView.findViewById(R.id.start_time_day);
		startHourSpinner = (Spinner) contentView.findViewById(R.id.start_time_time);
		startMinuteSpinner = (Spinner) contentView.findViewById(R.id.start_time_minute);
		startSecondEdit = (EditText) contentView.findViewById(R.id.start_time_second);

		endSecondEdit = (EditText) contentView.findViewById(R.id.end_time_second);

		endYearSpinner = (Spinner) contentView.findViewById(R.id.end_time_year);
		endMonthSpinner = (Spinner) contentView.findViewById(R.id.end_time_months);
		endDaySpinner = (Spinner) contentView.findViewById(R.id.end_time_day);
		endHourSpinner = (Spinner) contentView.findViewById(R.id.end_time_time);
		endMinuteSpinner = (Spinner) contentView.findViewById(R.id.end_time_minute);

		confirmButton = (Button) contentView.findViewById(R.id.confirm_share);
		foreverRadio = (RadioButton) contentView.findViewById(R.id.cb_share_forever);
		tempRadio = (RadioButton) contentView.findViewById(R.id.cb_share_temp);

		endTimeText = (TextView) contentView.findViewById(R.id.end_time_text);
		endTimeLayout = (LinearLayout) contentView.findViewById(R.id.end_time_text_time);

		roleSpinner = (Spinner) contentView.findViewById(R.id.spinner);

		startAmPmSpinner = (Spinner) contentView.findViewById(R.id.start_ampm);
		endAmPmSpinner = (Spinner) contentView.findViewById(R.id.end_ampm);
	}

	private void setupSpinners() {
		ArrayAdapter<String> yearAdapter = AppHelper.createNumberSpinnerAdapter(getActivity(), 1970, 2070, "%d");
		ArrayAdapter<String> monthAdapter = AppHelper.createNumberSpinnerAdapter(getActivity(), 1, 13, "%d");
		ArrayAdapter<String> secondAdapter = AppHelper.createNumberSpinnerAdapter(getActivity(), 0, 60, "%02d");

		Calendar startCalendar = Calendar.getInstance();
		// Positions follow the calendar fields: year minus 1970, MONTH as returned (January is 0),
		// and DATE minus 1.
		AppHelper.setSpinnerAdapter(startYearSpinner, startCalendar.get(Calendar.YEAR) - 1970, yearAdapter);
		AppHelper.setSpinnerAdapter(startMonthSpinner, startCalendar.get(Calendar.MONTH), monthAdapter);
		AppHelper.setSpinnerAdapter(startDaySpinner, startCalendar.get(Calendar.DATE) - 1, AppHelper
				.createNumberSpinnerAdapter(getActivity(), 0, startCalendar.getActualMaximum(Calendar.DATE), "%02d"));
		linkDayToMonth(startMonthSpinner, startDaySpinner);
		// hour spinners show 1..12, so hour 0 maps to the last entry
		AppHelper.setSpinnerAdapter(startHourSpinner, (startCalendar.get(Calendar.HOUR) + 12 - 1) % 12, monthAdapter);
		AppHelper.setSpinnerAdapter(startMinuteSpinner, startCalendar.get(Calendar.MINUTE), secondAdapter);

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
		// The default end is six hours after the start, so a start at 22:00 gives an end at 04:00
		// on the next day, with its own date fields.
		endCalendar.add(Calendar.HOUR_OF_DAY, 6);
		AppHelper.setSpinnerAdapter(endYearSpinner, endCalendar.get(Calendar.YEAR) - 1970, yearAdapter);
		AppHelper.setSpinnerAdapter(endMonthSpinner, endCalendar.get(Calendar.MONTH), monthAdapter);
		AppHelper.setSpinnerAdapter(endDaySpinner, endCalendar.get(Calendar.DATE) - 1, AppHelper
				.createNumberSpinnerAdapter(getActivity(), 0, endCalendar.getActualMaximum(Calendar.DATE), "%02d"));
		linkDayToMonth(endMonthSpinner, endDaySpinner);
		AppHelper.setSpinnerAdapter(endHourSpinner, (endCalendar.get(Calendar.HOUR) + 12 - 1) % 12, monthAdapter);
		AppHelper.setSpinnerAdapter(endMinuteSpinner, endCalendar.get(Calendar.MINUTE), secondAdapter);

		Calendar calendar = Calendar.getInstance();
		List<String> strings = new ArrayList<>();
		// The AM and PM labels come from the default locale, in Calendar.AM then Calendar.PM
		// order, so each spinner position equals the AM_PM field value.
		calendar.set(Calendar.AM_PM, Calendar.AM);
		strings.add(calendar.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault()));
		calendar.set(Calendar.AM_PM, Calendar.PM);
		strings.add(calendar.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault()));
		ArrayAdapter<String> ampmAdapter = AppHelper.createListSpinnerAdapter(getActivity(), strings);
		AppHelper.setSpinnerAdapter(startAmPmSpinner, startCalendar.get(Calendar.AM_PM), ampmAdapter);
		AppHelper.setSpinnerAdapter(endAmPmSpinner, endCalendar.get(Calendar.AM_PM), ampmAdapter);

		// Position 2 selects the third role entry, which submitShare maps to the plain user role.
		AppHelper.setSpinnerAdapter(roleSpinner, 2, AppHelper.createArraySpinnerAdapter(getActivity(),
				getActivity().getResources().getStringArray(R.array.user_role)));

		// Forever is checked at the start, but the end time views are shown or hidden only by
		// onClick.
		foreverRadio.setChecked(true);
	}

	private void bindClicks() {
		confirmButton.setOnClickListener(this);
		foreverRadio.setOnClickListener(this);
		tempRadio.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The lookups run before the click and spinner setup because both use the fields filled
		// here; the layout root must be a LinearLayout for the cast below.
		View contentView = inflater.inflate(R.layout.fragment_share_network, container, false);
		findViews(contentView);
		bindClicks();
		setupSpinners();
		return (LinearLayout) contentView;
	}

	void showQrCode(String networkLink) {
		if (networkLink == null) { return; }

		// The QR code is square and 4/5 of the screen width, for example 864 pixels on a screen
		// 1080 pixels wide.
		int size = AppHelper.getScreenWidth() * 4 / 5;
		try {
			Bitmap qrBitmap = com.google.zxing.encoding.EncodingHandler.createQRCode(networkLink, size, size);
			// Encoding happens on the calling thread and only setting the bitmap is posted to the
			// UI thread.
			postRunnable(() -> showQrBitmap(qrBitmap));
		} catch (Exception e) {
			e.printStackTrace();
			UiHelper.showToast(R.string.share_failed, true);
			// After a failed encoding the page closes itself three seconds later.
			postRunnableDelayed(() -> popBack(), 3000L);
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
	}

	private void submitShare() {
		// The start time is built from the current time, so the seconds and milliseconds keep
		// their current values while the other fields come from the spinners.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 1970 + startYearSpinner.getSelectedItemPosition());
		calendar.set(Calendar.MONTH, startMonthSpinner.getSelectedItemPosition());
		calendar.set(Calendar.DATE, startDaySpinner.getSelectedItemPosition() + 1);
		// Turns the 1..12 hour position back into the Calendar HOUR field: position 11 (hour 12)
		// becomes 0.
		calendar.set(Calendar.HOUR, (startHourSpinner.getSelectedItemPosition() + 1) % 12);
		calendar.set(Calendar.AM_PM, startAmPmSpinner.getSelectedItemPosition());
		calendar.set(Calendar.MINUTE, startMinuteSpinner.getSelectedItemPosition());
		GlobalNetwork network = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			String sharedNetworkId = bundle.getString("shareNetId");
			if (sharedNetworkId != null) {
				UniId uniId = new UniId(sharedNetworkId);
				network = CoreData.getInstance().networkManager.getNetwork(uniId);
			}
		}
		// Falls back to the local network when no "shareNetId" argument is given or it matches no
		// network; if neither exists, the share fails with a toast.
		if (network == null) {
			network = CoreData.getInstance().networkManager.getLocalNetwork();
		}
		if (network == null) {
			UiHelper.showToast(R.string.share_failed, true);
			return;
		}
		String role;
		// Spinner positions 0 to 3 map to the owner, admin, user and guest role keys; any other
		// position throws.
		switch (roleSpinner.getSelectedItemPosition()) {
			case 0: role = "network.user.role.owner"; break;
			case 1: role = "network.user.role.admin"; break;
			case 2: role = "network.user.role.user"; break;
			case 3: role = "network.user.role.guest"; break;
			default: throw new IndexOutOfBoundsException("Role must be [0, 4), please update code.");
		}
		SharedNetwork sharedNetwork;
		// A forever share is sent with no end time, and a temporary share carries the end
		// spinners' time in milliseconds.
		if (foreverRadio.isChecked()) {
			sharedNetwork = new SharedNetwork(network.getNetworkId(), role);
		} else {
			Calendar endTime = Calendar.getInstance();
			endTime.set(Calendar.YEAR, 1970 + endYearSpinner.getSelectedItemPosition());
			endTime.set(Calendar.MONTH, endMonthSpinner.getSelectedItemPosition());
			endTime.set(Calendar.DATE, endDaySpinner.getSelectedItemPosition() + 1);
			endTime.set(Calendar.HOUR, (endHourSpinner.getSelectedItemPosition() + 1) % 12);
			endTime.set(Calendar.AM_PM, endAmPmSpinner.getSelectedItemPosition());
			endTime.set(Calendar.MINUTE, endMinuteSpinner.getSelectedItemPosition());
			sharedNetwork = new SharedNetwork(network.getNetworkId(), role, endTime.getTimeInMillis());
		}
		// The start time is set after construction for both kinds of share.
		sharedNetwork.shareConfig.startUtc = calendar.getTimeInMillis();
		CoreData.getInstance().accountServer.share.shareNetwork(sharedNetwork, NetworkUiHelper.getMainPackage(),
				(procCode, message, networkLink) -> onShareResult(procCode, message, networkLink));
	}

	@Override
	public void onClick(View v) {
		TextView endTimeText = this.endTimeText;
		LinearLayout endTimeLayout = this.endTimeLayout;
		switch (v.getId()) {
			case R.id.cb_share_forever:
				// Forever hides the end time label and pickers, and temp shows them; neither
				// changes the spinner values.
				endTimeText.setVisibility(View.GONE);
				endTimeLayout.setVisibility(View.GONE);
				break;
			case R.id.cb_share_temp:
				endTimeText.setVisibility(View.VISIBLE);
				endTimeLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.confirm_share:
				submitShare();
				break;
			case R.id.share_notwork_back:
				popBack();
				break;
		}
	}
}
