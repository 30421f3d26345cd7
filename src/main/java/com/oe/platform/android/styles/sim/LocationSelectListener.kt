/*
 * Copies the selected row's text into the location field with the cursor at its end, and empties
 * the field when nothing is selected; the row view must be a TextView.
 */
package com.oe.platform.android.styles.sim

import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView

class LocationSelectListener(private val etLocation: EditText) : AdapterView.OnItemSelectedListener
{
        override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long)
        {
                etLocation.setText((view as TextView).getText())
                etLocation.setSelection(etLocation.getText().length)
        }

        override fun onNothingSelected(view: AdapterView<*>?)
        {
                etLocation.setText("")
        }

}
