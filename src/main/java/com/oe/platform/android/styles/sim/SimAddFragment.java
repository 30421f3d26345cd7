/*
 * Lists every device of the global network as a target for an add page, and wires the add icon and
 * text to a guide dialog and a video row to a page opened with a url. It also takes the QR scanner
 * result and, for a non-empty code, opens the webcam search with it. Views are looked up through a
 * per-id cache that is emptied when the view is destroyed.
 */
package com.oe.platform.android.styles.sim;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.ResourceIds;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.webcam.WebcamSearchFragment;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.widget.TintImageView;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SimAddFragment extends SimTargetsFragment {

    private final String TAG = SimAddFragment.class.getSimpleName();

    /**
     * Wraps each device from the network as a Target, in the order getAllDevices returns them. An
     * absent network or device list gives an empty list, never null.
     */
    public ArrayList<Target> updateDivider() {
        ArrayList<Target> result = new ArrayList<>();
        if (this.network == null) {
            this.network = this.getGlobalNetwork();
        }

        if (this.network != null) {
            List<DeviceInfo> devices = this.network.getAllDevices();
            if (devices != null) {
                Iterator<DeviceInfo> iterator = devices.iterator();

                while (iterator.hasNext()) {
                    DeviceInfo it = iterator.next();
                    result.add(new Target(it));
                }
            }
        }
        return result;
    }

    @Override
    public List getTargetList() {
        // Recomputed on every call, so the list follows the network's current devices.
        return (List) this.updateDivider();
    }

    @Override
    public Target.Type getTargetType() {
        return Target.Type.TYPE_DEVICE;
    }

    @Override
    public void onContentCreated(View view, Bundle bundle) {
        super.onContentCreated(view, bundle);
        // The icon and the text both open the same add guide dialog.
        TintImageView ivAdd = (TintImageView) this.findView(ResourceIds.ViewIds.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AppHelper.showAddGuideDialog((BaseFragment) SimAddFragment.this);
            }
        });

        TextView tvAdd = (TextView) this.findView(ResourceIds.ViewIds.tvAdd);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AppHelper.showAddGuideDialog((BaseFragment) SimAddFragment.this);
            }
        });

        LinearLayout llView = (LinearLayout) this.findView(ResourceIds.ViewIds.llView);
        llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The video row opens CategoryPage with a fixed url argument.
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://v.qq.com/x/page/k0511u0n9ws.html");
                SimAddFragment.this.openPageKeepBack(CategoryPage.class, bundle);
            }
        });
    }

    @Override
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the QR code scanner
        if (requestCode == 12345) {
            // 0 and -1 are the platform's RESULT_CANCELED and RESULT_OK. An OK result without
            // data, or with an empty qrcode_result, is reported as an invalid code.
            if (resultCode == 0) {
                AppHelper.showToastRes(R.string.user_cancel_operation, true);
            } else if (resultCode == -1 && data != null) {
                String result = data.getStringExtra("qrcode_result");
                if (!TextUtils.isEmpty((CharSequence) result)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    bundle.putBoolean("fromQr", true);
                    this.openPageKeepBack(WebcamSearchFragment.class, bundle);
                } else {
                    AppHelper.showToastRes(R.string.invalid_qr, true);
                }
            } else {
                AppHelper.showToastRes(R.string.invalid_qr, true);
            }
            // This request code is reported as handled whatever the outcome; other codes go to the
            // superclass.
            return true;
        } else {
            return super.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    private HashMap viewCache;

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Caches lookups by id for the current root view. With no root yet it returns null without
     * caching. A miss is stored as null, which reads back as null, so the id is looked up again on
     * the next call.
     */
    public View findView(int id) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        view = (View) this.viewCache.get(Integer.valueOf(id));
        View root;
        if (view == null) {
            root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so the cache is emptied before a new
        // view is created.
        this.clearViewCache();
    }
}
