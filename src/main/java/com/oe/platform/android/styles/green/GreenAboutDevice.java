/*
 * Shows one device's details page, found through the "shortId" argument: its name, its first timer
 * with a live countdown or a fixed duration, an optional test-mode description, and a light-type
 * selector. createContentView binds the views, wires clicks that open other pages with the same
 * shortId, and starts a Handler that ticks each second while the timer lies ahead. onDestroyView
 * clears that Handler. The light type is read from ConfigStore through TaskScheduler and then
 * shown through postRunnable. Choosing a type in the bottom dialog changes the shared ConfigRow,
 * saves it through TaskScheduler and relabels the row at once.
 */
package com.oe.platform.android.styles.green;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.ConfigStore;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.TimeFormatter;
import com.oe.platform.android.recent.AppSettings;
import com.ws.up.frame.UniId;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.ui.config.UiHelper;
import com.dalvetec.utils.TaskScheduler;

import java.util.List;

public class GreenAboutDevice extends GreenBaseFragment {
  @BindView(R.id.tv_title)
  TextView mTvTitle;
  @BindView(R.id.iv_back)
  ImageView mIvBack;
  @BindView(R.id.tv_device_name)
  TextView mTvDeviceName;
  @BindView(R.id.tv_device_type)
  TextView mTvDeviceType;
  @BindView(R.id.tv_task)
  TextView mTvTask;
  @BindView(R.id.tv_time)
  TextView mTvtime;
  @BindView(R.id.ll_device_name)
  LinearLayout mLlDeviceName;
  @BindView(R.id.tv_brand_name)
  TextView mTvBrandName;
  @BindView(R.id.rv_timer)
  RecyclerView mRvTimer;
  @BindView(R.id.ll_create_new)
  LinearLayout mLlCreateNew;
  @BindView(R.id.ll_timer)
  LinearLayout mLlTimer;
  @BindView(R.id.lay_product_type)
  LinearLayout mLlProdType;

  /**
   * Set from the "shortId" argument in createContentView and passed on by each click handler that
   * opens another page.
   */
  private int deviceShortId;
  /**
   * Created only when the first timer's invokeUtc lies ahead; otherwise it stays null, which
   * onDestroyView checks for.
   */
  private Handler timerHandler;

  private void openTypeDialog(ConfigStore.ConfigRow configRow, UniId testNetworkId, UniId deviceId, View v) {
    AppHelper.showBottomDialog(getActivity(), R.layout.dialog_select_control, (dialog, window) ->
        bindTypeDialogOptions(configRow, testNetworkId, deviceId, dialog, window));
  }

  /**
   * All five options share one listener, which tells them apart by the clicked view's id.
   */
  private void bindTypeDialogOptions(ConfigStore.ConfigRow configRow, UniId testNetworkId, UniId deviceId, Dialog dialog, Window window) {
    View.OnClickListener listener = v -> onDeviceTypeOptionClicked(dialog, configRow, testNetworkId, deviceId, v);
    window.findViewById(R.id.ll_rgbcw).setOnClickListener(listener);
    window.findViewById(R.id.ll_rgb).setOnClickListener(listener);
    window.findViewById(R.id.ll_rgbw).setOnClickListener(listener);
    window.findViewById(R.id.ll_cw).setOnClickListener(listener);
    window.findViewById(R.id.ll_w).setOnClickListener(listener);
  }

  /**
   * Dismisses first, then maps the clicked id to a light type; ll_rgbcw and any unlisted id fall
   * to the default lightRgbcw. This changes the same ConfigRow object that the type row's listener
   * holds, so the label and later dialog openings see the new choice, while the save runs
   * separately through TaskScheduler.
   */
  private void onDeviceTypeOptionClicked(Dialog dialog, ConfigStore.ConfigRow configRow, UniId testNetworkId, UniId deviceId, View v) {
    dialog.dismiss();
    int type;
    switch (v.getId()) {
      case R.id.ll_rgbw:
        type = NetworkModels.DeviceCatalog.LightTypes.lightRgbw;
        break;
      case R.id.ll_rgb:
        type = NetworkModels.DeviceCatalog.LightTypes.lightRgb;
        break;
      case R.id.ll_cw:
        type = NetworkModels.DeviceCatalog.LightTypes.lightCw;
        break;
      case R.id.ll_w:
        type = NetworkModels.DeviceCatalog.LightTypes.lightW;
        break;
      default:
        type = NetworkModels.DeviceCatalog.LightTypes.lightRgbcw;
    }
    configRow.userSelType = type;
    TaskScheduler.getInstance().execute(() -> saveDeviceType(testNetworkId, deviceId, configRow));
    // The label is updated without waiting for the save to finish.
    mTvDeviceType.setText(getDeviceTypeName(configRow.userSelType));
  }

  private static void saveDeviceType(UniId testNetworkId, UniId deviceId, ConfigStore.ConfigRow configRow) {
    ConfigStore.getInstance().configTable.save(testNetworkId, deviceId, configRow);
  }

  private void showDeviceTypeSelector(ConfigStore.ConfigRow configRow, UniId testNetworkId, UniId deviceId) {
    mLlProdType.setVisibility(View.VISIBLE);
    mTvDeviceType.setText(getDeviceTypeName(configRow.userSelType));
    mLlProdType.setOnClickListener(v -> openTypeDialog(configRow, testNetworkId, deviceId, v));

  }

  /**
   * Reads the stored row for this network and device. The view changes are handed to postRunnable
   * rather than made inside this task.
   */
  private void loadDeviceState(NetworkModels.DeviceInfo deviceInfo) {
    UniId testNetworkId = getGlobalNetwork().getNetworkId();
    UniId deviceId = deviceInfo.devId;
    ConfigStore.ConfigRow configRow = ConfigStore.getInstance().configTable.get(testNetworkId, deviceId);
    if (configRow == null) {
      // no stored selection yet: default to RGBCW
      configRow = new ConfigStore.ConfigRow();
      configRow.userSelType = NetworkModels.DeviceCatalog.LightTypes.lightRgbcw;
    }
    // configRow is reassigned above, so a lambda cannot capture it; this effectively final copy
    // can be captured.
    ConfigStore.ConfigRow selectedRow = configRow;
    postRunnable(() -> showDeviceTypeSelector(selectedRow, testNetworkId, deviceId));
  }

  /**
   * Opens GreenCreateTimer for the existing timer with isNew false; onCreateTimerClick differs
   * only in passing isNew true.
   */
  private void onTimerClick(View v) {
    Bundle arg = new Bundle();
    arg.putInt("shortId", deviceShortId);
    arg.putBoolean("isNew", false);
    openPageKeepBack(GreenCreateTimer.class, arg);

  }

  private void onCreateTimerClick(View v) {
    Bundle arg = new Bundle();
    arg.putInt("shortId", deviceShortId);
    arg.putBoolean("isNew", true);
    openPageKeepBack(GreenCreateTimer.class, arg);
  }

  private void onDeviceNameClick(View v) {
    Bundle arg = new Bundle();
    arg.putBoolean("isGroup", false);
    arg.putInt("shortId", deviceShortId);
    openPageKeepBack(GreenTopBarFragment.class, arg);
  }

  private void onBackClick(View v) {
    popBack();
  }

  @Override
  public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_green_about, container, false);
    unbinder = bindViews(this, view);
    mIvBack.setOnClickListener(this::onBackClick);
    Bundle arg = getArguments();
    // When the arguments are missing, an empty LinearLayout is returned instead of the inflated
    // view, after the views were already bound and the back click was set.
    if (handleNullError(arg)) {
      return new LinearLayout(getActivity());
    }
    deviceShortId = arg.getInt("shortId");
    mTvTitle.setText(NetworkUiHelper.getDeviceName(deviceShortId));
    mTvDeviceName.setText(NetworkUiHelper.getDeviceName(deviceShortId));
    mLlDeviceName.setOnClickListener(this::onDeviceNameClick);
    mLlCreateNew.setOnClickListener(this::onCreateTimerClick);
    mLlTimer.setOnClickListener(this::onTimerClick);
    // Only the first timer in the list is shown; a null or empty list shows the create-new row
    // instead.
    List<NetworkModels.SingleTimer> timers = network.getDeviceTimers(network.getUniIdByShortId(deviceShortId));
    if (timers == null || timers.isEmpty()) {
      mLlCreateNew.setVisibility(View.VISIBLE);
      mLlTimer.setVisibility(View.GONE);
    } else {
      NetworkModels.RuleActionRecord record = (NetworkModels.RuleActionRecord) timers.get(0).getExtension();
      // Shows on or off from the trigger's switch payload, where payload.on equal to 1 means on;
      // an extension or context of another type would throw ClassCastException here.
      mTvTask.setText(((ActContext.SwitchContext) record.trigger.toContext()).payload.on == 1 ? R.string.on : R.string.off);
      long time = System.currentTimeMillis();
      long utc = timers.get(0).invokeUtc;
      // Example: an invokeUtc 90,000 ms after now makes remindTime true and shows the 90,000 ms
      // remainder; an invokeUtc at or before now shows the first timer's listAll() value instead.
      boolean remindTime = utc > time;
      if (remindTime) {
        mTvtime.setText(TimeFormatter.formatDurationHms(utc - time));
      } else {
        mTvtime.setText(TimeFormatter.formatDurationHms(timers.get(0).listAll()));
      }
      if (remindTime) {
        // refresh the remaining time once per second until the timer fires
        timerHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            if (utc - System.currentTimeMillis() > 0) {
              mTvtime.setText(TimeFormatter.formatDurationHms(utc - System.currentTimeMillis()));
              sendEmptyMessageDelayed(0, 1000);
            } else {
              mTvtime.setText(TimeFormatter.formatDurationHms(timers.get(0).listAll()));
              removeCallbacksAndMessages(null);
            }
          }
        };
        timerHandler.sendEmptyMessageDelayed(0, 1000);
      }
      mLlCreateNew.setVisibility(View.GONE);
      mLlTimer.setVisibility(View.VISIBLE);
    }
    NetworkModels.DeviceInfo deviceInfo = NetworkUiHelper.getDeviceById(deviceShortId);
    // In test mode a null deviceInfo still leads to null being passed to getNetworkDescription.
    if (AppSettings.isTestMode()) {
      mTvBrandName.setText(AppSettings.getNetworkDescription(deviceInfo != null ? deviceInfo.devId : null));
    }
    // Without device info, loadDeviceState never runs, so this code never makes the type row
    // visible or clickable.
    if (deviceInfo != null) {
      TaskScheduler.getInstance().execute(() -> loadDeviceState(deviceInfo));
    }
    return view;
  }

  /**
   * Known light types use string resources, with lightCw labelled by R.string.wy; any other value
   * falls back to DeviceCatalog.getTypeName.
   */
  String getDeviceTypeName(int type) {
    int nameResId;
    if (type == NetworkModels.DeviceCatalog.LightTypes.lightRgbcw) {
      nameResId = R.string.rgbcw;
    } else if (type == NetworkModels.DeviceCatalog.LightTypes.lightRgbw) {
      nameResId = R.string.rgbw;
    } else if (type == NetworkModels.DeviceCatalog.LightTypes.lightRgb) {
      nameResId = R.string.rgb;
    } else if (type == NetworkModels.DeviceCatalog.LightTypes.lightCw) {
      nameResId = R.string.wy;
    } else if (type == NetworkModels.DeviceCatalog.LightTypes.lightW) {
      nameResId = R.string.w;
    } else {
      return NetworkModels.DeviceCatalog.getTypeName(type);
    }
    return UiHelper.getString(nameResId);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (timerHandler != null) {
      timerHandler.removeCallbacksAndMessages(null);
    }
  }
}
