/*
 * Lets the user pick the app language from a list and applies it only after confirmation when
 * leaving the page. LangAdapter holds the pending choice, which starts at the stored language;
 * tapping a row changes it and redraws the checkmarks. The back arrow runs isNestedChild. It
 * compares the pending choice with AppConfig.getLanguage() and either pops back or asks before
 * saving the new language and opening SimMainFragment.
 */
package com.oe.platform.android.styles.sim;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;

import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;

public class LanguageFragment extends TitleBarFragment {
    private RelativeLayout titleLayout;
    private LangAdapter langAdapter;


    /**
     * The back arrow goes through isNestedChild so it gets the same confirm-or-pop decision; its
     * return value is not needed here.
     */
    private void onBackClick(View v) {
        isNestedChild();
    }

    /**
     * Cancel leaves AppConfig untouched, and the pending choice is dropped with the page.
     */
    private void onCancelLanguageChange(DialogInterface dialog, int which) {
        popBack();
    }


    @Override
    protected ViewGroup createTitleBar() {
        titleLayout.setTag(true);
        return titleLayout;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.sim_frag_lang, parent, false);
        titleLayout = mainView.findViewById(R.id.rl_title);
        TintImageView backButton = mainView.findViewById(R.id.iv_back);
        RecyclerView recyclerView = mainView.findViewById(R.id.rv_lang);
        langAdapter = new LangAdapter(getContext());
        recyclerView.setAdapter(langAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        backButton.setOnClickListener(this::onBackClick);
        return mainView;
    }


    // On back, asks before applying a newly selected language
    @Override
    public boolean isNestedChild() {
        // If the choice matches the stored language, the page pops. If it differs but is not a key
        // of languageOptions, it also pops without asking. If it differs and is known, the dialog
        // is shown and the page stays; for example, stored 0 and picked 2, with 2 in the map, asks
        // first. Without a context nothing happens and false is returned; every other path returns
        // true.
        int currentLang = langAdapter.getCurrentLang();
        if (currentLang != AppConfig.getLanguage()) {
            if (AppConfig.languageOptions.containsKey(currentLang)) {
                Context context = getContext();
                if (context == null)
                    return false;
                new AlertDialog.Builder(context)
                        .setMessage(R.string.sure_to_change_lang)
                        .setNegativeButton(android.R.string.cancel, this::onCancelLanguageChange)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // context comes from the outer check, so the lambda does not call
                            // getContext() again.
                            applyLanguage(currentLang, context, dialog, which);
                        })
                        .show();
            } else {
                popBack();
            }
        } else
            popBack();
        return true;
    }

    private void applyLanguage(int langId, Context context, DialogInterface dialog, int which) {
        // The language is saved first, then SimMainFragment is opened with both flags true.
        AppConfig.setLanguage(langId, context);
        openPageFull(SimMainFragment.class, null, true, true);
    }

    /**
     * Row views: the language name and a check icon.
     */
    private static class LangHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TintImageView checkView;

        public LangHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_lang);
            checkView = itemView.findViewById(R.id.iv_select);
        }
    }

    /**
     * Holds the languages in LanguageOption's natural order, with the pending choice in
     * currentLang.
     */
    private static class LangAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final ArrayList<AppConfig.LanguageOption> languages;
        private int currentLang;
        private Drawable checkIcon;

        LangAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            currentLang = AppConfig.getLanguage();
            languages = new ArrayList<>(AppConfig.languageOptions.values());
            // Sorting fixes the row order, so the order of the map's values does not matter.
            Collections.sort(languages);
            // mutate() keeps the tint from changing other users of the same checked drawable.
            checkIcon = AppHelper.getDrawable(R.drawable.checked).mutate();
            DrawableCompat.setTint(checkIcon, ThemeUtils.getThemeColor());
        }

        private void selectLanguage(AppConfig.LanguageOption languageOption, View v) {
            // Only the pending value changes, and nothing is saved until the dialog is confirmed.
            // The whole list is redrawn so the old row loses its check.
            currentLang = languageOption.id;
            notifyDataSetChanged();
        }

        public int getCurrentLang() {
            return currentLang;
        }

        @Override
        public LangHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LangHolder(inflater.inflate(R.layout.item_lang, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LangHolder langHolder = (LangHolder) holder;
            AppConfig.LanguageOption languageOption = languages.get(position);
            langHolder.nameView.setText(languageOption.nameResId);
            langHolder.checkView.setImageDrawable(
                    languageOption.id == currentLang ? checkIcon : null);
            // A new listener is set on each bind so it always refers to the option now at this
            // position.
            langHolder.itemView.setOnClickListener(view -> selectLanguage(languageOption, view));
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }
}
