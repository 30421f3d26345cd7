/*
 * Click handler that holds the arguments MainActivity.permitJoin needs and, on each click, hands
 * them over together with the clicked view. The activity's logic therefore runs with the values
 * fixed when this listener was built.
 */
package com.oe.platform.android.activity;

import android.app.Dialog;
import android.view.View;

import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetSyncTrans;
import com.dalvetec.utils.BitUtils;

public final class PermitJoinClickListener implements View.OnClickListener
{
	private final MainActivity activity;
	private final BitUtils.MutableRef ref;
	private final NetSyncTrans.ShareOps.Permissions permissions;
	private final GlobalNetwork network;
	private final NetSyncTrans.ShareOps.UserInfo userInfo;
	private final Dialog dialog;

	public PermitJoinClickListener(MainActivity mainActivity, BitUtils.MutableRef ref,
													NetSyncTrans.ShareOps.Permissions permissions, GlobalNetwork networkGroup,
													NetSyncTrans.ShareOps.UserInfo userInfo, Dialog dialog)
	{
		this.activity = mainActivity;
		this.ref = ref;
		this.permissions = permissions;
		this.network = networkGroup;
		this.userInfo = userInfo;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view)
	{
		// All six values are forwarded unchanged and none is read here, so a null given to the
		// constructor reaches permitJoin as is.
		this.activity.permitJoin(this.ref, this.permissions, this.network, this.userInfo, this.dialog, view);
	}
}
