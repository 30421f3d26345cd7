/*
 * Adds a message line and a drop-down list of strings to the input dialog. It uses its own layout
 * but keeps the inherited title, text field, buttons and keyboard hooks. The extra views are
 * looked up after the parent constructor has inflated dialog_eselect. setItems fills the spinner,
 * and setVisible shows or hides the spinner's message and container together.
 */
package com.peldebex.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.oe.platform.android.main.R;

import java.util.List;

/**
 * 下拉菜单框
 */

public final class SpinnerDialog extends InputDialogBuilder {
    private Context context;
    private final TextView messageView;
    private final Spinner spinner;
    private final LinearLayout layout;
    private boolean visible;

    public SpinnerDialog(Context ctx) {
        super(ctx);
        // Assigned after super returns, so setItems can use it but the parent constructor cannot.
        context = ctx;
        TextView tvSMsg = (TextView) getRoot().findViewById(R.id.tvSMsg);
        this.messageView = tvSMsg;
        Spinner spin = (Spinner) getRoot().findViewById(R.id.spinner);
        this.spinner = spin;
        LinearLayout lin = (LinearLayout) getRoot().findViewById(R.id.linear);
        this.layout = lin;
        this.visible = true;
    }

    @Override
    public int getLayoutId() {
        // Read by the parent constructor; besides the parent's ids, this layout must hold tvSMsg,
        // spinner and linear for the lookups above.
        return R.layout.dialog_eselect;
    }

    public final SpinnerDialog setOnItemSelectedListener(AdapterView.OnItemSelectedListener onSelect) {
        this.spinner.setOnItemSelectedListener(onSelect);
        return this;
    }

    public final SpinnerDialog setSpinnerMsg(CharSequence msg) {
        this.messageView.setText(msg);
        return this;
    }

    public final SpinnerDialog setItems(List<String> items) {
        // Each call builds a fresh adapter, so it replaces the previous items instead of adding to
        // them; an empty list leaves the spinner with no entries.
        ArrayAdapter adapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(items);
        this.spinner.setAdapter(adapter);
        return this;
    }

    public final SpinnerDialog setVisible(boolean visible) {
        this.visible = visible;
        // Affects only the spinner message and its container; the text field is controlled
        // separately by setInputVisible.
        int v = visible ? View.VISIBLE : View.GONE;
        this.messageView.setVisibility(v);
        this.layout.setVisibility(v);
        return this;
    }

    public final SpinnerDialog showSpinner() {
        return this.setVisible(true);
    }
}
