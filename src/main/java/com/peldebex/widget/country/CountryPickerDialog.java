/*
 * Dialog fragment that lists the countries and narrows the list as the user types in a search box.
 * onCreateView loads the countries into allCountries, copies them into filteredCountries and hands
 * that same list to a CountryAdapter. The search watcher refills filteredCountries in place and
 * notifies the adapter. Tapping a row goes through onCountryPicked, which closes the dialog first
 * and then passes the country to the listener given to newInstance.
 */
package com.peldebex.widget.country;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oe.platform.android.main.R;

import java.util.ArrayList;

/**
 * 国家选择
 */
public class CountryPickerDialog extends android.support.v4.app.DialogFragment {

    private PickListener listener;
    private ArrayList<Country> allCountries = new ArrayList<>();
    private ArrayList<Country> filteredCountries = new ArrayList<>();

    public static CountryPickerDialog newInstance(Bundle bundle, PickListener pickListener) {
        CountryPickerDialog picker = new CountryPickerDialog();
        picker.setArguments(bundle);
        // The bundle becomes the fragment arguments, while the listener is kept only in this
        // field; it may be null, which onCountryPicked tolerates.
        picker.listener = pickListener;
        return picker;
    }

    private void onCountryPicked(final Country country) {
        dismiss();
        if (listener != null) {
            listener.onPick(country);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_country_picker, container, false);
        EditText searchEditText = view.findViewById(R.id.et_search);
        RecyclerView countryListView = view.findViewById(R.id.rv_country);
        // Both lists are cleared first, so running onCreateView again does not append a second
        // copy of the countries.
        allCountries.clear();
        allCountries.addAll(Country.getAll(inflater.getContext(), null));
        filteredCountries.clear();
        filteredCountries.addAll(allCountries);
        final CountryAdapter adapter = new CountryAdapter(inflater.getContext());
        adapter.setPickListener(country -> onCountryPicked(country));
        // The adapter holds filteredCountries by reference, which is why afterTextChanged can
        // clear and refill it and then only call notifyDataSetChanged.
        adapter.setCountries(filteredCountries);
        countryListView.setAdapter(adapter);
        LinearLayoutManager countrysListLayoutManager = new LinearLayoutManager(inflater.getContext());
        countryListView.setLayoutManager(countrysListLayoutManager);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on the name: typing "an" keeps any
                // name containing "An" or "an". An empty box keeps every country, since any string
                // contains the empty string.
                String key = s.toString();
                filteredCountries.clear();
                for (Country country : allCountries) {
                    if (country.name.toLowerCase().contains(key.toLowerCase())) {
                        filteredCountries.add(country);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

}
