/*
 * Keeps one byte of a parameter array in step with an EditText. Each edit is parsed as an integer,
 * clamped to the range given at construction, shown back in clamped form if needed and stored at
 * params[pos]. beforeTextChanged records the prior text so that unchanged text is skipped and
 * unparsable text can be put back.
 */
package com.oe.platform.android.input;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;

public class DelayTextWatcher implements TextWatcher {
    private final EditText editText;
    private final byte[] params;
    private final int max;
    private final int min;
    private final int pos;
    private String lastText;

    /**
     * Rejects null arguments, an index outside params, and min greater than max. The array is
     * written in place, not copied.
     */
    public DelayTextWatcher(EditText editText, byte[] params, int pos, int min, int max) {
        if (editText == null || params == null) {
            throw new NullPointerException("editText == null || params == null");
        }
        if (pos < 0 || pos >= params.length) {
            throw new IllegalArgumentException("pos < 0 || pos>= params.length" + ", pos=" + pos + ", params.length=" + params.length);
        }
        if (min > max) {
            throw new IllegalArgumentException("min > max");
        }
        this.editText = editText;
        this.params = params;
        this.min = min;
        this.max = max;
        this.pos = pos;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String sText = s.toString();
        if (TextUtils.isEmpty(s)) {
            // Empty text stores 0 without clamping, even when min is above 0.
            params[pos] = 0;
            return;
        } else if (sText.equals(lastText)) {
            return;
        }

        try {
            int target = Integer.parseInt(sText);

            // clamp the value into [min, max] and show the clamped text
            String finalText = null;
            if (target < min) {
                target = min;
                finalText = "" + target;
            } else if (target > max) {
                target = max;
                finalText = "" + target;
            }
            if (finalText != null) {
                // setText runs this watcher again with the clamped text, which is then in range
                // and gets stored; the outer call then stores the same value.
                editText.setText(finalText);
                editText.setSelection(finalText.length());
            }

            lastText = sText;
            // The narrowing cast keeps the low 8 bits: 200 is stored as -56, and 300 would be
            // stored as 44 if max allowed it.
            params[pos] = (byte) target;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppHelper.showShortToastRes(R.string.illegal_params);
            // Parse failures, such as a lone minus sign or a number beyond int range, leave params
            // unchanged and put the previous text back.
            editText.setText(lastText);
        }

    }
}
