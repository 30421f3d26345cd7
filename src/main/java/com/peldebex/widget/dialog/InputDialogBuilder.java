/*
 * Builds an AlertDialog with a title, a message, a text field and two buttons, and ties the soft
 * keyboard to the dialog's life. The constructor inflates getLayoutId, finds the views and
 * installs three hooks. Button clicks go to the listener from setButtonListener with 1 or 0. A
 * show hook hides an empty message, opens the keyboard on the field and puts the cursor at the
 * end, and a dismiss hook closes the keyboard. Several setters and getText take a which code,
 * where 1 is OK, 0 is cancel and any other value means the text field.
 */
package com.peldebex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.peldebex.widget.KeyboardUtils;
import com.oe.platform.android.main.R;

/**
 * 输入框对话
 */
public class InputDialogBuilder implements View.OnClickListener {
    private final View rootView;
    private final TextView titleView;
    private final TextView msgView;
    private final EditText editText;
    private final TextView okView;
    private final TextView cancelView;
    private final AlertDialog dialog;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnShowListener showListener;
    private boolean cancelable = true;
    /**
     * Starts true and follows setInputVisible; together with cancelable it decides whether the
     * show and dismiss hooks open and close the keyboard.
     */
    private boolean hideKeyboardOnDismiss = true;


    public InputDialogBuilder(final Context ctx) {

        // getLayoutId is read during construction, so SpinnerDialog's override takes effect here.
        // The chosen layout needs tvTitle, tvMsg, etContent, tvOk and tvCancel.
        View v = LayoutInflater.from(ctx).inflate(this.getLayoutId(), null, false);
        this.rootView = v;
        TextView tvTitle = (TextView) this.rootView.findViewById(R.id.tvTitle);
        this.titleView = tvTitle;
        TextView tvMsg = (TextView) this.rootView.findViewById(R.id.tvMsg);
        this.msgView = tvMsg;
        EditText etContent = (EditText) this.rootView.findViewById(R.id.etContent);
        this.editText = etContent;
        TextView tvOk = (TextView) this.rootView.findViewById(R.id.tvOk);
        this.okView = tvOk;
        TextView tvCancel = (TextView) this.rootView.findViewById(R.id.tvCancel);
        this.cancelView = tvCancel;
        AlertDialog alertDialog = new AlertDialog.Builder(ctx).setView(this.rootView).create();
        this.dialog = alertDialog;
        this.okView.setOnClickListener((View.OnClickListener) this);
        this.cancelView.setOnClickListener((View.OnClickListener) this);
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                // This only hides the message; this class has no step that makes the view visible
                // again after a later setMsg.
                if (TextUtils.isEmpty((CharSequence) InputDialogBuilder.this.getMsgView().getText())) {
                    InputDialogBuilder.this.getMsgView().setVisibility(View.GONE);
                }

                DialogInterface.OnShowListener listener = InputDialogBuilder.this.getShowListener();
                if (listener != null) {
                    listener.onShow((DialogInterface) InputDialogBuilder.this.getDialog());
                }

                // The keyboard opens only when the dialog is cancelable and the field was not
                // hidden with setInputVisible(false).
                if (InputDialogBuilder.this.cancelable && InputDialogBuilder.this.hideKeyboardOnDismiss) {
                    KeyboardUtils.showSoftInput(InputDialogBuilder.this.getEditText(), ctx);
                }

                // Moves the cursor after any preset text: after setButtonText("abc", 2) the caret
                // sits at position 3.
                Editable text = InputDialogBuilder.this.getEditText().getText();
                if (text != null) {
                    InputDialogBuilder.this.getEditText().setSelection(text.length());
                }

            }
        });
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                // Uses the same condition as the show hook, so the keyboard is closed only in the
                // case where it was opened. Hiding needs the window token of the focused view, and
                // the window, the focused view and the token may each be null.
                if (InputDialogBuilder.this.cancelable && InputDialogBuilder.this.hideKeyboardOnDismiss) {
                    Window window = InputDialogBuilder.this.getDialog().getWindow();
                    if (window != null) {
                        View view = window.getCurrentFocus();
                        if (view != null) {
                            IBinder token = view.getWindowToken();
                            if (token != null) {
                                KeyboardUtils.hideSoftInput(token, ctx);
                            }
                        }
                    }
                }

            }
        });
    }

    public int getLayoutId() {
        return R.layout.dialog_edit;
    }

    public final InputDialogBuilder setTitle(int title) {
        this.titleView.setText(title);
        return this;
    }

    /**
     * which 1 colors OK, 0 colors cancel, and any other value colors the input field.
     */
    public final InputDialogBuilder setTextColor(int color, int which) {
        TextView textView;
        switch (which) {
            case 1:
                textView = this.okView;
                break;
            case 0:
                textView = this.cancelView;
                break;
            default:
                textView = this.editText;
        }

        TextView tv = textView;
        tv.setTextColor(color);
        return this;
    }

    public final InputDialogBuilder setButtonListener(DialogInterface.OnClickListener l) {
        this.clickListener = l;
        return this;
    }

    /**
     * A which other than 1 or 0 writes str into the input field, which is how preset input text is
     * given.
     */
    public final InputDialogBuilder setButtonText(CharSequence str, int which) {
        switch (which) {
            case 1:
                this.okView.setText(str);
                break;
            case 0:
                this.cancelView.setText(str);
                break;
            default:
                this.editText.setText(str);
        }

        return this;
    }

    public final InputDialogBuilder setHint(CharSequence str) {
        this.editText.setHint(str);
        return this;
    }

    /**
     * Besides hiding the field, false also turns off the keyboard handling in the show and dismiss
     * hooks.
     */
    public final InputDialogBuilder setInputVisible(boolean isShow) {
        this.hideKeyboardOnDismiss = isShow;
        this.editText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Uses the same which codes: getText(-1) returns the current input, while 1 and 0 return the
     * button labels.
     */
    public final String getText(int which) {
        String text;
        switch (which) {
            case 1:
                text = this.okView.getText().toString();
                break;
            case 0:
                text = this.cancelView.getText().toString();
                break;
            default:
                text = this.editText.getText().toString();
        }

        return text;
    }

    public final TextView getMsgView() {
        return this.msgView;
    }

    public final InputDialogBuilder setTitle(CharSequence title) {
        this.titleView.setText(title);
        return this;
    }

    /**
     * This flag also gates the keyboard hooks, so setCancelable(false) leaves the keyboard closed
     * on show.
     */
    public final InputDialogBuilder setCancelable(boolean cancel) {
        this.cancelable = cancel;
        this.dialog.setCancelable(cancel);
        return this;
    }

    public final EditText getEditText() {
        return this.editText;
    }

    public final InputDialogBuilder setMsg(CharSequence msg) {
        this.msgView.setText(msg);
        return this;
    }

    public final View getRoot() {
        return this.rootView;
    }

    public final AlertDialog getDialog() {
        return this.dialog;
    }

    public final DialogInterface.OnShowListener getShowListener() {
        return this.showListener;
    }

    public final InputDialogBuilder show() {
        this.dialog.show();
        return this;
    }

    public final InputDialogBuilder showInput() {
        return this.setInputVisible(true);
    }

    // 确定按钮回调 1，取消按钮回调 0
    @Override
    public void onClick(View view) {
        DialogInterface.OnClickListener listener;
        DialogInterface dialogInterface;
        // Clicks do not dismiss the dialog; the listener receives it and decides. With no listener
        // a click is ignored.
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
            dialogInterface = this.dialog;
            listener.onClick(dialogInterface, 0);
        }

    }

}
