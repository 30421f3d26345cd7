/*
 * Shows a list of Country entries in a RecyclerView, one row per entry with its name and its code
 * prefixed by "+". onCreateViewHolder inflates item_country and caches its two text views in
 * CountryViewHolder. onBindViewHolder fills those views and sends the row click through
 * onItemClick to the current PickListener. Nothing is shown until setCountries is called, and the
 * list it receives is used directly, so the caller's later edits appear after a notify call.
 */
package com.peldebex.widget.country;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oe.platform.android.main.R;

import java.util.ArrayList;

/**
 * 国家列表
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    private ArrayList<Country> countries = new ArrayList<>();

    /**
     * Defaults to a no-op, so rows can be tapped before setPickListener is called; setting null is
     * also allowed because onItemClick checks for it.
     */
    private PickListener pickListener = country -> ignorePick(country);

    private static void ignorePick(Country country) {
        // 默认不处理选择
    }

    private void onItemClick(Country country, View view) {
        if (pickListener != null) {
            pickListener.onPick(country);
        }
    }

    private final LayoutInflater inflater;

    public CountryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryViewHolder(inflater.inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        final Country country = countries.get(position);
        holder.nameView.setText(country.name);
        // For a country whose code is 86 the row shows "+86".
        holder.codeView.setText("+" + country.code);
        // A new listener is set on every bind because holders are recycled, so the lambda always
        // captures the country now at this position.
        holder.itemView.setOnClickListener(view -> CountryAdapter.this.onItemClick(country, view));
    }

    public void setPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    public void setCountries(ArrayList<Country> countries) {
        // Keeps the caller's list itself rather than a copy; getItemCount and onBindViewHolder
        // read it on each call.
        this.countries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView codeView;

        CountryViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tv_name);
            this.codeView = view.findViewById(R.id.tv_code);
        }
    }
}
