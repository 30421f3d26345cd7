/*
 * Settings menu whose rows each open another page: account, language, theme colour, home style,
 * module, common settings, home background, about and help. createContentView inflates the layout,
 * reads "fromMain", fills in current values (theme tint, title bar tint, language name, home style
 * icon and label) and attaches the row listeners. onResumeHook rewrites the account name every
 * time the page resumes. The static isRootPage flag is shared by all instances: while it is false,
 * both the back arrow and isNestedChild open SimMainFragment instead of going back, then set it to
 * true.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.widget.TintImageView;
import com.ws.api.Account;

//设置页
public class SettingsFragment extends TitleBarFragment {
    private RelativeLayout titleLayout;
    private TextView accountText;
    /**
     * Delay passed to every delayed page open below.
     */
    private final int defaultDuration = 100;
    /**
     * Copied from the arguments and passed on to ModuleSettingFragment under the same key.
     */
    private boolean fromMain = false;

    /**
     * Wired to the help row; opens CategoryPage on a fixed article url while keeping this page in
     * the back stack.
     */
    private void openLocationSettings(View view){
        Bundle bundle=new Bundle();
        bundle.putString("url","https://mp.weixin.qq.com/s/BWUOOElbaYNVhvqqyvQcIQ");
        openPageKeepBack(CategoryPage.class,bundle);

    }
    /**
     * Wired to the about row.
     */
    private void openBluetoothSettings(View view){
        openPage(AboutFragment.class);
    }
    /**
     * Wired to the home background row; opens BackgroundPageFragment.
     */
    private void onRetryClick(View v){
        openPageDelayed(BackgroundPageFragment.class, defaultDuration);
    }

    /**
     * Wired to the common settings row; opens CommonSettingFragment.
     */
    private void onOpenModule(View v){
        openPageDelayed(CommonSettingFragment.class, defaultDuration);
    }

    /**
     * Wired to the module row; opens ModuleSettingFragment with the fromMain flag.
     */
    private void onOpenHomeStyle(View v){
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromMain", fromMain);
        openPageWithArgsDelayed(ModuleSettingFragment.class, bundle, (long) defaultDuration);
    }

    private void onOpenStyle(View view){
        openPageDelayed(SimHomeStyle.class, defaultDuration);
    }

    private void onOpenThemeColor(View view){
        openPageDelayed(ThemeColorFragment.class, defaultDuration);
    }


    public SettingsFragment() {

    }

    /**
     * Anyone not logged in, or logged in with that fixed id, gets SimAccountFragment.
     */
    private void onOpenAccount(View view){
        // a logged-in user other than the default one sees the user info page
        openPageDelayed(Account.getInstance().isLoggedIn() && !"00000000-7F00-0000-0000-000100000000".equals(Account.getInstance().getUserId()) ? UserInfoFragment.class : SimAccountFragment.class, this.defaultDuration);

    }

    private void onOpenLanguage(View view){
        openPage(LanguageFragment.class);
    }

    private void onBackClick(View view){
        // When this is not the root page, back opens SimMainFragment and sets the flag, so the
        // next back press pops normally.
        if (isRootPage){
            popBack();
        }
        else{
            tryOpenPage(SimMainFragment.class, null, false, true, false);
            isRootPage = true;
        }
    }

    @Override
    protected ViewGroup createTitleBar() {
        titleLayout.setTag(true);
        return titleLayout;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.frag_sim_setting, container, false);
        titleLayout = parent.findViewById(R.id.rl_title);
        TintImageView ivLeft = parent.findViewById(R.id.iv_back);
        LinearLayout llAccount = parent.findViewById(R.id.ll_account);
        LinearLayout llLanguage = parent.findViewById(R.id.ll_language);
        TextView tvLanguage = parent.findViewById(R.id.tv_language);
        accountText = parent.findViewById(R.id.tv_account);
        LinearLayout llThemeColor = parent.findViewById(R.id.ll_theme_color);
        TintImageView ivThemeColor = parent.findViewById(R.id.iv_theme_color);
        TintImageView ivTitleColor = parent.findViewById(R.id.iv_title_color);
        LinearLayout llStyleColor = parent.findViewById(R.id.ll_style);
        TintImageView ivStyleColor = parent.findViewById(R.id.iv_style);
        TextView tvStyleColor = parent.findViewById(R.id.tv_home_style);
        LinearLayout llModule = parent.findViewById(R.id.ll_module);
        LinearLayout llcommenSetting = parent.findViewById(R.id.ll_common);
        LinearLayout llSetBg = parent.findViewById(R.id.ll_home_bg);
        Bundle arguments = getArguments();
        if (arguments!= null){
            fromMain = arguments.getBoolean("fromMain", false);
        }
        ivLeft.setOnClickListener(v -> onBackClick(v));
        ivThemeColor.setTintColor(AppSettings.getThemeColor());
        int statusBarColor = getThemeColor();
        // A value of -1 leaves the title colour icon untinted, as does a disabled custom bar.
        if (statusBarColor != -1 && isUseCustomBar()){
            ivTitleColor.setTintColor(statusBarColor);
        }
        // Shows the name of the current language option.
        tvLanguage.setText(AppConfig.languageOptions.get(AppConfig.getLanguage()).nameResId);
        llLanguage.setOnClickListener(v -> onOpenLanguage(v));

        llAccount.setOnClickListener(v -> onOpenAccount(v));
        llThemeColor.setOnClickListener(v -> onOpenThemeColor(v));
        llStyleColor.setOnClickListener(v -> onOpenStyle(v));
        int styleResId = 0;
        // Home style 1 shows the block icon and label; any other value shows list.
        if (AppSettings.getHomeStyle() == 1){
            ivStyleColor.setImageResource(R.drawable.block);
            styleResId = R.string.block;
        }
        else{
            ivStyleColor.setImageResource(R.drawable.list);
            styleResId = R.string.list;
        }
        tvStyleColor.setText(styleResId);
        llModule.setOnClickListener(v -> onOpenHomeStyle(v));
        llcommenSetting.setOnClickListener(v -> onOpenModule(v));
        llSetBg.setOnClickListener(v -> onRetryClick(v));
        parent.findViewById(R.id.ll_about).setOnClickListener(v -> openBluetoothSettings(v));
        parent.findViewById(R.id.ll_help).setOnClickListener(v -> openLocationSettings(v));
        return parent;
    }

    @Override
    public boolean isNestedChild() {
        // Same redirect as onBackClick; returns true after opening SimMainFragment instead of
        // asking the base class.
        if (isRootPage){
            return super.isNestedChild();
        }
        else{
            tryOpenPage(SimMainFragment.class, null, false, true, false);
            isRootPage = true;
            return true;
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Runs on every resume, so the account label follows login changes made on other pages.
        if (Account.getInstance().isLoggedIn()){
            accountText.setText(Account.getInstance().userName);
        }
        else{
            accountText.setText(R.string.not_login);
        }
    }

    /**
     * Static, so setting it on one instance affects every SettingsFragment.
     */
    public static boolean isRootPage = true;
}
