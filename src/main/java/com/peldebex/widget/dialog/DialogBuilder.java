/*
 * Wraps an AlertDialog around a custom view that holds a title, a message and two buttons, with
 * chained setters to fill it. The constructor inflates the layout from getLayoutId, looks up the
 * four views, builds the dialog and routes both button clicks to onClick. onClick forwards each
 * click to the single listener from setButtonListener, with 1 for OK and 0 for cancel. Empty title
 * and message views are hidden when the dialog is shown, so text must be set before show for that
 * check to see it.
 */
package com.peldebex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public class DialogBuilder implements View.OnClickListener {
    private final Context context;
    private final View rootView;
    private final TextView titleView;
    private final TextView msgView;
    private final TextView okView;
    private final TextView cancelView;
    private final AlertDialog dialog;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnShowListener showListener;
    private boolean cancelable = true;


    public DialogBuilder(Context ctx) {
        this.context = ctx;
        // getLayoutId is called from the constructor, so a subclass override runs before the
        // subclass's own fields are set. The layout it returns must contain tvTitle, tvMsg, tvOk
        // and tvCancel; a missing button id leaves a null view, and the setOnClickListener calls
        // below throw.
        View v = LayoutInflater.from(context).inflate(this.getLayoutId(), null, false);
        this.rootView = v;
        TextView tvTitle = (TextView) this.rootView.findViewById(R.id.tvTitle);
        this.titleView = tvTitle;
        TextView tvMsg = (TextView) this.rootView.findViewById(R.id.tvMsg);
        this.msgView = tvMsg;
        TextView tvOk = (TextView) this.rootView.findViewById(R.id.tvOk);
        this.okView = tvOk;
        TextView tvCancel = (TextView) this.rootView.findViewById(R.id.tvCancel);
        this.cancelView = tvCancel;
        AlertDialog alertDialog = new AlertDialog.Builder(this.context).setView(this.rootView).create();
        this.dialog = alertDialog;
        this.okView.setOnClickListener((View.OnClickListener) this);
        this.cancelView.setOnClickListener((View.OnClickListener) this);
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                // This check runs on each show, so a message cleared between shows is hidden again
                // and one set before the next show becomes visible.
                DialogBuilder.this.getMsgView().setVisibility(TextUtils.isEmpty(DialogBuilder.this.getMsgView().getText()) ? View.GONE : View.VISIBLE);
                // 8 and 0 are View.GONE and View.VISIBLE.
                DialogBuilder.this.getTitleView().setVisibility(TextUtils.isEmpty((CharSequence) DialogBuilder.this.getTitleView().getText()) ? 8 : 0);
                DialogInterface.OnShowListener listener = DialogBuilder.this.getShowListener();
                if (listener != null) {
                    listener.onShow((DialogInterface) DialogBuilder.this.getDialog());
                }

            }
        });
    }

    public final TextView getTitleView() {
        return this.titleView;
    }

    public final DialogBuilder setTitle(int title) {
        this.titleView.setText((CharSequence) this.context.getString(title));
        return this;
    }

    /**
     * which picks the button, 1 for OK and 0 for cancel; any other value changes nothing because
     * the switch has no default.
     */
    public final DialogBuilder setButtonText(int titleId, int which) {
        switch (which) {
            case 1:
                this.okView.setText((CharSequence) this.context.getString(titleId));
                break;
            case 0:
                this.cancelView.setText((CharSequence) this.context.getString(titleId));
        }

        return this;
    }

    public final DialogBuilder setButtonListener(DialogInterface.OnClickListener l) {
        this.clickListener = l;
        return this;
    }

    public final DialogBuilder setTitle(CharSequence title) {
        this.titleView.setText(title);
        return this;
    }


    /**
     * The view with id line is toggled together with the cancel button; the layout must contain
     * it, or findViewById returns null and setVisibility throws.
     */
    public final DialogBuilder setCancelButtonVisible(boolean isShow) {
        int visibility = isShow ? 0 : 8;
        this.cancelView.setVisibility(visibility);
        View lineView = this.rootView.findViewById(R.id.line);
        lineView.setVisibility(visibility);
        return this;
    }

    public final TextView getMsgView() {
        return this.msgView;
    }

    public final DialogBuilder setMsg(int msg) {
        this.msgView.setText((CharSequence) this.context.getString(msg));
        return this;
    }

    public final DialogBuilder setMsg(CharSequence msg) {
        this.msgView.setText(msg);
        return this;
    }

    public final AlertDialog getDialog() {
        return this.dialog;
    }

    public final DialogInterface.OnShowListener getShowListener() {
        return this.showListener;
    }

    public int getLayoutId() {
        return R.layout.dialog_msg;
    }

    /**
     * Stores the flag and also passes it to the AlertDialog, which uses it to decide whether the
     * back key cancels the dialog.
     */
    public final DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        this.dialog.setCancelable(cancelable);
        return this;
    }

    public final View getContentView() {
        return this.rootView;
    }

    public final DialogBuilder show() {
        this.dialog.show();
        return this;
    }


    // 确定按钮回调 1，取消按钮回调 0
    @Override
    public void onClick(View view) {
        DialogInterface.OnClickListener listener;
        // Neither branch dismisses the dialog: the listener receives it and must dismiss it itself
        // if the button should close it. With no listener a click does nothing, and clicks from
        // any other view match neither test.
        if (view == this.okView) {
            listener = this.clickListener;
            if (listener == null) {
                return;
            }
            listener.onClick(this.dialog, 1);

        } else if (view == this.cancelView) {
            listener = this.clickListener;
            if (listener == null) {
                return;
            }
            listener.onClick(this.dialog, 0);
        }

    }
}
