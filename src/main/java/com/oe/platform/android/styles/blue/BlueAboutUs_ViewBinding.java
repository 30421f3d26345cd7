/*
 * Binds the views of a BlueAboutUs to its annotated fields and later releases them. The
 * constructor looks up each view by id in the inflated source and assigns it with a type check; a
 * missing or mistyped view makes the lookup throw with the quoted field name. unbind nulls the
 * same ten fields and can succeed only once per binding.
 */
package com.oe.platform.android.styles.blue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.RoundImageView;

public class BlueAboutUs_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; cleared by unbind, and null marks the binding as already released.
     */
    private BlueAboutUs target;

    public BlueAboutUs_ViewBinding(BlueAboutUs target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", RoundImageView.class);
        target.tvProduct = Utils.findRequiredViewAsType(source, R.id.tv_product, "field 'tvProduct'", TextView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        target.tvVersion2 = Utils.findRequiredViewAsType(source, R.id.tv_version2, "field 'tvVersion2'", TextView.class);
        target.llVersion = Utils.findRequiredViewAsType(source, R.id.ll_version, "field 'llVersion'", LinearLayout.class);
        target.tvWebsite = Utils.findRequiredViewAsType(source, R.id.tv_website, "field 'tvWebsite'", TextView.class);
        target.llWebsite = Utils.findRequiredViewAsType(source, R.id.ll_website, "field 'llWebsite'", LinearLayout.class);
        target.tvBottom = Utils.findRequiredViewAsType(source, R.id.tv_bottom, "field 'tvBottom'", TextView.class);
    }

    @Override
    public void unbind() {
        BlueAboutUs target = this.target;
        // A second unbind call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so even the first call leaves
        // this binding spent.
        this.target = null;

        target.ivBack = null;
        target.ivIcon = null;
        target.tvProduct = null;
        target.tvVersion = null;
        target.tvDescription = null;
        target.tvVersion2 = null;
        target.llVersion = null;
        target.tvWebsite = null;
        target.llWebsite = null;
        target.tvBottom = null;
    }
}
