/*
 * Receives the Country picked from a CountryAdapter row or from CountryPickerDialog.
 */
package com.peldebex.widget.country;

public interface PickListener {
    void onPick(Country country);
}
