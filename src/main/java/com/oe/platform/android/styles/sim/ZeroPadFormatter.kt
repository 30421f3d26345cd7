/*
 * Formats picker values with at least two digits, so 7 shows as "07" and 12 stays "12".
 */
package com.oe.platform.android.styles.sim

import android.widget.NumberPicker

internal object ZeroPadFormatter : NumberPicker.Formatter {
    override fun format(value: Int): String = if (value < 10) {
        "0$value"
    } else {
        value.toString()
    }
}
