/*
 * Bottom-sheet picker for a timer action. The user chooses on, off, a color, a cool-warm or
 * brightness setting, or none when enabled, and the dialog reports the chosen mode with its value.
 * The device function type passed in decides which rows appear. Mode, color and warm range live in
 * fields shared by the seeker callbacks and selectMode, so moving a slider in the active mode
 * rebuilds value. Dismissing the dialog hands the final mode and value to the listener given to
 * setOnChangeListener.
 */
package com.oe.platform.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.ColorSeeker;
import com.oe.platform.android.widget.TintImageView;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.ColorUtils;
import com.dalvetec.utils.Util;

public class TimerDialog extends BottomDialog
{
	/**
	 * mode starts at -1, outside the 0 to 4 range selectMode uses, so the first selection always
	 * counts as a change.
	 */
	private int function = NetworkModels.DeviceCatalog.LightTypes.defaultType, mode = -1;
	/**
	 * warmRange[0] is the warm fraction, 1 minus the cool-warm slider position, and warmRange[1]
	 * is the brightness; value holds what is reported for the current mode.
	 */
	private double[] value = null, warmRange = new double[]{0, 1};
	/**
	 * Starts at hue 0 with full saturation and brightness; the sliders write their positions into
	 * it.
	 */
	private Util.UIColor color = new Util.UIColor(0, 1, 1);
	private OnChangeListener listener;
	private boolean showNone = false;

	public TimerDialog(Activity activity, int function)
	{
		super(activity, R.layout.dialog_create_timer);
		this.setStyled(true);
		this.function = function;
		// Runs after the base class has styled the window, because BottomDialog calls this
		// listener at the end of its own styling.
		this.setShowListener((dialog) -> styleWindow(dialog));
	}

	public void setOnChangeListener(OnChangeListener listener)
	{
		// The listener is attached only to dismissal, so it receives the final mode and value
		// whenever the dialog closes.
		this.setDismissListener(di -> notifyListener(listener, di));
	}

	private void notifyListener(OnChangeListener listener, DialogInterface di)
	{
		if(listener != null)
			listener.onChange(mode, value);
	}

	public void setShowNone(boolean show)
	{
		showNone = show;
	}

	private void styleWindow(DialogInterface d)
	{
		AlertDialog dialog = (AlertDialog) d;
		Window window = dialog.getWindow();
		// With no window there are no views to bind, so the dialog is closed rather than left
		// empty.
		if(window == null)
		{
			d.dismiss();
			return;
		}

		final TextView tvFunction = window.findViewById(R.id.tv_function);
		final TextView tvOk = window.findViewById(R.id.tvOk);
		final TextView tvCw = window.findViewById(R.id.tvCw);
		final TintImageView ivFunction = window.findViewById(R.id.iv_function);
		final LinearLayout llOn = window.findViewById(R.id.ll_on);
		final LinearLayout llOff = window.findViewById(R.id.ll_off);
		final LinearLayout llRgb = window.findViewById(R.id.ll_rgb);
		final LinearLayout llCw = window.findViewById(R.id.ll_cw);
		final LinearLayout llRgbSeeker = window.findViewById(R.id.ll_rgb_seeker);
		final LinearLayout llCwSeeker = window.findViewById(R.id.ll_cw_seeker);
		final TintImageView ivOn = window.findViewById(R.id.iv_on);
		final TintImageView ivOff = window.findViewById(R.id.iv_off);
		final TintImageView ivRgb = window.findViewById(R.id.iv_rgb);
		final TintImageView ivCw = window.findViewById(R.id.iv_cw);
		final TintImageView ivNone = window.findViewById(R.id.iv_none);
		final ColorSeeker skRgb = window.findViewById(R.id.sk_rgb);
		final ColorSeeker skBrt = window.findViewById(R.id.sk_brt);
		final ColorSeeker skCw = window.findViewById(R.id.sk_cw);
		final ColorSeeker skBrtBelow = window.findViewById(R.id.sk_brt_below);
		final LinearLayout llNone = window.findViewById(R.id.ll_none);
		final View lineOne = window.findViewById(R.id.lineOne);
		final View lineTwo = window.findViewById(R.id.lineTwo);
		final View lineThree = window.findViewById(R.id.lineThree);
		tvOk.setOnClickListener(v -> dismissDialog(d, v));
		llNone.setVisibility(showNone ? View.VISIBLE : View.GONE);
		lineThree.setVisibility(showNone ? View.VISIBLE : View.GONE);
		// The seekers start from the stored values, so reopening the reused dialog shows the last
		// settings.
		skBrtBelow.setProgress(Double.valueOf(warmRange[1]).floatValue(), false);
		skBrt.setProgress(Double.valueOf(color.getBrightness()).floatValue(), false);

		final TintImageView[] views = new TintImageView[]{ivOn, ivOff, ivRgb, ivCw, ivNone};

		// The color row shows only for RGB-family types. The cool-warm row shows for types with a
		// cold or white channel or for the light modulator remote, but its cool-warm slider and
		// label need a cold channel; without one the row is brightness only.
		int rgbVisibility = NetworkModels.DeviceCatalog.LightTypes.isRgbFamily(function) ? View.VISIBLE
						: View.GONE;
		boolean hasCw = NetworkModels.DeviceCatalog.LightTypes.hasColdChannel(function);
		int cwVisibility = hasCw || NetworkModels.DeviceCatalog.LightTypes.hasWhiteChannel(function)
						|| function == NetworkModels.DeviceCatalog.RemoteTypes.lightModulator ? View.VISIBLE
						: View.GONE;
		llRgb.setVisibility(rgbVisibility);
		lineOne.setVisibility(rgbVisibility);
		llCw.setVisibility(cwVisibility);
		skCw.setVisibility(hasCw ? View.VISIBLE : View.GONE);
		tvCw.setText(hasCw ? R.string.cool_warm_light : R.string.brightness);
		lineTwo.setVisibility(cwVisibility);

		// One listener serves all five rows; selectMode tells them apart by view id.
		final View.OnClickListener listener = view -> selectMode(views, window, skRgb, skBrt, hasCw, skCw, skBrtBelow, tvFunction, ivFunction, llRgbSeeker, llCwSeeker, view);
		llOn.setOnClickListener(listener);
		llOff.setOnClickListener(listener);
		llRgb.setOnClickListener(listener);
		llCw.setOnClickListener(listener);
		llNone.setOnClickListener(listener);

		skRgb.setOnSeekListener(new ColorSeeker.OnSeekListener()
		{
			@Override
			public int getColorAt(float percent, boolean fromUser)
			{
				// Choosing a hue resets saturation and brightness to 1, and the preview icon takes
				// the new color.
				color = new Util.UIColor(percent, 1, 1);
				int colorValue = color.toArgb();
				ivFunction.setTintColor(colorValue);
				notifyRgbChanged();
				return colorValue;
			}

			@Override
			public void onSeekStart()
			{

			}

			@Override
			public void onSeekStop()
			{

			}
		});
		skCw.setOnSeekListener(new ColorSeeker.OnSeekListener()
		{
			@Override
			public int getColorAt(float percent, boolean fromUser)
			{
				// The tint alpha is floored at 0.15 so the preview never vanishes: at position 0.9
				// the warm fraction is 0.1, raised to 0.15, which gives alpha 38.
				warmRange[0] = 1 - percent;
				double darkCw = 0.15;
				double warmPercent = warmRange[0];
				if(warmPercent <= darkCw)
					warmPercent = darkCw;
				int cwValue = ColorUtils.argb((int) (warmPercent * 0xff), 0xff, 0xab, 0x71);
				ivFunction.setTintColor(cwValue);
				notifyCwChanged();
				return cwValue;
			}

			@Override
			public void onSeekStart()
			{

			}

			@Override
			public void onSeekStop()
			{

			}
		});
		skBrt.setOnSeekListener(new ColorSeeker.OnSeekListener()
		{
			@Override
			public int getColorAt(float percent, boolean fromUser)
			{
				// Brightness moves keep hue and saturation. The returned black mask gets alpha
				// 0xaa times 1 minus the position, floored at 0.15, so position 0.5 gives 85 and
				// position 1 gives 25.
				color = new Util.UIColor(color.getHue(), color.getSaturation(), percent);
				notifyRgbChanged();
				float maskPercent = 1 - percent;
				if(maskPercent <= 0.15F)
					maskPercent = 0.15F;
				int maskColor = ColorUtils.argb((int) (0xaa * maskPercent), 0, 0, 0);
				return maskColor;
			}

			@Override
			public void onSeekStart()
			{

			}

			@Override
			public void onSeekStop()
			{
			}
		});
		skBrtBelow.setOnSeekListener(new ColorSeeker.OnSeekListener()
		{
			@Override
			public int getColorAt(float percent, boolean fromUser)
			{
				// Same mask rule as the color brightness slider, but the position is stored as the
				// cool-warm brightness.
				warmRange[1] = percent;
				notifyCwChanged();
				double maskPercent = 1 - warmRange[1];
				if(maskPercent <= 0.15F)
					maskPercent = 0.15F;
				int maskColor = ColorUtils.argb((int) (0xaa * maskPercent), 0, 0, 0);
				return maskColor;
			}

			@Override
			public void onSeekStart()
			{

			}

			@Override
			public void onSeekStop()
			{
			}
		});
	}

	private static void dismissDialog(DialogInterface d, View v)
	{
		d.dismiss();
	}

	private void selectMode(TintImageView[] views, Window window, ColorSeeker skRgb, ColorSeeker skBrt,
													boolean hasCw, ColorSeeker skCw, ColorSeeker skBrtBelow, TextView tvFunction, TintImageView ivFunction, LinearLayout llRgbSeeker, LinearLayout llCwSeeker, View view)
	{
		int seekColor;

		for(TintImageView tintImageView : views)
		{
			tintImageView.setTint(false);
			tintImageView.setImageResource(R.drawable.green_circle_gray);
		}

		int mode;
		switch(view.getId())
		{
			// Any id not listed is treated as on, since default shares this branch.
			case R.id.ll_on:
			default:
				value = null;
				tvFunction.setText(R.string.on);
				// From here on hasCw decides whether the preview icon shows. It is never shown for
				// on, off or none, always for color, and for cool-warm only when the device has a
				// cold channel.
				hasCw = false;
				mode = 0;
				break;
			case R.id.ll_off:
				value = null;
				tvFunction.setText(R.string.off);
				hasCw = false;
				mode = 1;
				break;
			case R.id.ll_rgb:
				mode = 2;
				value = new double[]{color.getHue(), color.getSaturation(), color.getBrightness()};
				tvFunction.setText(R.string.color_light);
				// Posted so the seekers reapply their positions after this method has made the
				// seeker row visible below.
				window.getDecorView().post(() -> syncRgbSeekers(skRgb, skBrt));
				hasCw = true;
				break;
			case R.id.ll_cw:
				mode = 3;
				// value gets a copy of warmRange, so later slider moves do not alter an array that
				// was already reported.
				value = new double[2];
				System.arraycopy(warmRange, 0, value, 0, 2);
				tvFunction.setText(hasCw ? R.string.cool_warm_light : R.string.adjust_brightness);
				window.getDecorView().post(() -> syncCwSeekers(skCw, skBrtBelow));
				break;
			case R.id.ll_none:
				value = null;
				mode = 4;
				tvFunction.setText(R.string.none);
				hasCw = false;
				break;
		}

		// mode indexes views, whose order of on, off, color, cool-warm and none matches 0 to 4.
		views[mode].setTint(true);
		views[mode].setImageResource(R.drawable.timer_selected);
		ivFunction.setVisibility(hasCw ? View.VISIBLE : View.GONE);
		llRgbSeeker.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
		llCwSeeker.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
		// Only a different mode is reported here; selecting the current row again does not notify.
		if(mode != this.mode)
		{
			this.mode = mode;
			if(this.listener != null)
				this.listener.onChange(mode, value);
		}
		// Only the color and cool-warm modes tint the preview; the others return here with the
		// icon already hidden.
		switch(mode)
		{
			case 2:
				seekColor = color.toArgb();
				break;
			case 3:
				// The alpha is 0xff times 1 minus the warm fraction, floored at 0.15: a warm
				// fraction of 0.25 gives 0.75 and alpha 191.
				double maskPercent = 1 - warmRange[0];
				if(maskPercent <= 0.15)
					maskPercent = 0.15;
				seekColor = ColorUtils.argb((int) (0xff * maskPercent), 0xff, 0xab, 0x71);
				break;
			default:
				return;
		}
		ivFunction.setTintColor(seekColor);
	}

	private void notifyRgbChanged()
	{
		// Outside color mode a slider move only updates color. A fresh array is built each time so
		// values reported earlier stay unchanged.
		if(mode == 2)
		{
			value = new double[]{color.getHue(), color.getSaturation(), color.getBrightness()};
			if(this.listener != null)
				this.listener.onChange(mode, value);
		}
	}

	private void syncRgbSeekers(ColorSeeker skRgb, ColorSeeker skBrt)
	{
		// Once the row is visible, the hue seeker is set to its own position again and the
		// brightness seeker to the stored brightness.
		skRgb.setProgress(skRgb.getProgress(), false);
		skBrt.setProgress(Double.valueOf(color.getBrightness()).floatValue(), false);
	}

	private void notifyCwChanged()
	{
		// Reports only while cool-warm is the active mode, copying warmRange each time.
		if(mode == 3)
		{
			value = new double[2];
			System.arraycopy(warmRange, 0, value, 0, 2);
			if(this.listener != null)
				this.listener.onChange(mode, value);
		}
	}

	private void syncCwSeekers(ColorSeeker skCw, ColorSeeker skBrtBelow)
	{
		skCw.setProgress(skCw.getProgress(), false);
		skBrtBelow.setProgress(Double.valueOf(warmRange[1]).floatValue(), false);
	}

	public interface OnChangeListener
	{
		/**
		 * mode is 0 on, 1 off, 2 color, 3 cool-warm, 4 none. value is null for 0, 1 and 4, holds
		 * hue, saturation and brightness for 2, and holds warm fraction and brightness for 3.
		 */
		void onChange(int mode, double[] value);
	}
}
