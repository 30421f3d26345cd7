package com.peldebex.widget.country;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * A country and its calling code, e.g. 86 / China.
 */
public class Country {
    public int code;
    public String name;

    public Country(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /** Every region with a calling code, named in the context's language and sorted by name. */
    public static ArrayList<Country> getAll(Context context, ErrorHandler handler) {
        ArrayList<Country> all = new ArrayList<>();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String region : util.getSupportedRegions()) {
            Country country = fromRegion(context, region);
            if (country != null) {
                all.add(country);
            }
        }
        Collator collator = Collator.getInstance(locale(context));
        Collections.sort(all, (a, b) -> collator.compare(a.name, b.name));
        return all;
    }

    /** The country of a region code such as "CN", or null when the region has no calling code. */
    public static Country fromRegion(Context context, String region) {
        if (region == null || region.isEmpty()) {
            return null;
        }
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region.toUpperCase(Locale.ROOT));
        if (code == 0) {
            return null;
        }
        return new Country(code, new Locale("", region).getDisplayCountry(locale(context)));
    }

    /** The text that fromKey reads back, "code|name". */
    public String getKey() {
        return code + "|" + name;
    }

    public static Country fromKey(String key) {
        if (key == null) {
            return null;
        }
        int split = key.indexOf('|');
        if (split <= 0) {
            return null;
        }
        try {
            return new Country(Integer.parseInt(key.substring(0, split)), key.substring(split + 1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Locale locale(Context context) {
        return context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
    }
}
