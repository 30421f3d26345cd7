/*
 * Base for dialogs that, once styled, appear as a full-width sheet pinned to the bottom of the
 * screen. The AlertDialog is built lazily on the first show from the layout resource given to the
 * constructor and is reused afterwards. Its internal show listener applies the window styling and
 * then forwards to any listener a subclass set through setShowListener.
 */
package com.oe.platform.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.oe.platform.android.main.R;

class BottomDialog
{
	/**
	 * Passed to setView, so it is a layout resource id rather than a theme.
	 */
	private final int theme;
	private final Activity activity;
	private boolean styled = false;

	protected AlertDialog dialog = null;
	protected DialogInterface.OnShowListener showListener = null;
	private DialogInterface.OnDismissListener dismissListener;

	public BottomDialog(Activity activity, int theme)
	{
		this.activity = activity;
		this.theme = theme;
	}

	public void setStyled(boolean styled)
	{
		this.styled = styled;
	}

	public void show()
	{
		if(dialog == null)
		{
			dialog = new AlertDialog.Builder(activity).setView(theme).create();
			// Installed only once because the dialog is reused; styleWindow then runs on every
			// show.
			dialog.setOnShowListener(this::styleWindow);
		}
		// Reapplied on every show so a dismiss listener set after the first show still takes
		// effect.
		if(dismissListener != null)
			dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}

	public void setShowListener(DialogInterface.OnShowListener listener)
	{
		showListener = listener;
	}

	private void styleWindow(DialogInterface dialog)
	{
		if(styled)
		{
			Window w = this.dialog.getWindow();
			// With no window nothing can be styled, and returning here also skips the forwarded
			// show listener.
			if(w == null)
				return;
			w.getDecorView().setPadding(0, 0, 0, 0);
			w.getDecorView().setBackgroundColor(Color.WHITE);
			WindowManager.LayoutParams params = w.getAttributes();
			params.alpha = 0.98f;
			params.gravity = Gravity.BOTTOM;
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(params);
			w.setWindowAnimations(R.style.BottomAnimation);
			this.dialog.setCanceledOnTouchOutside(true);
		}
		if(showListener != null)
			showListener.onShow(this.dialog);
	}
}
