/*
 * Hosts a SimRegisterView for registering, resetting or changing a password, chosen by an int
 * "mode" argument whose values Companion exposes. createContentView builds that view, sets its
 * title from the mode and wires its back arrow. createTitleBar then takes the view's llTitle, so
 * it needs page to be set first. Pause, resume and view destruction are passed on to the page as
 * onPause, onResume and stop.
 */
package com.oe.platform.android.styles.sim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.Res.ViewIds;
import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.history.SimRegisterView;

import java.util.HashMap;

public final class PasswordFragment extends TitleBarFragment {
    private final String tag = PasswordFragment.class.getSimpleName();

    private SimRegisterView page;

    /**
     * Mode values read from the "mode" argument; only MODE_REGISTER is used as the default.
     */
    private static final int MODE_REGISTER = 0;
    private static int MODE_RESET = 1;
    private static int MODE_CHANGE = 2;

    /**
     * Gives callers the mode values to put under "mode" when opening this page.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final int getRegisterMode() {
            return MODE_REGISTER;
        }

        public final int getResetMode() {
            return MODE_RESET;
        }

        public final int getChangeMode() {
            return MODE_CHANGE;
        }

        private Companion() {
        }

    }

    @Override
    public ViewGroup createTitleBar() {
        return updateDivider();
    }

    /**
     * Throws rather than return null when the page layout has no llTitle.
     */
    protected LinearLayout updateDivider(){
        LinearLayout llTitle = page.getContentView().findViewById(ViewIds.llTitle);
        if (llTitle == null) {
            throw new NullPointerException();
        }
        return llTitle;
    }

    private HashMap viewCache;

    public void clearViewCache(){
        if (viewCache != null){
            viewCache.clear();
        }
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int savedState;
        Bundle arguments = getArguments();
        if (arguments != null){
            // No "mode" key means registration.
            savedState = arguments.getInt("mode", MODE_REGISTER);
        }
        else {
            savedState= MODE_REGISTER;
        }

        // SimRegisterView only learns register versus not; reset and change both pass false and
        // differ only in the title.
        final boolean isRegister = savedState == MODE_REGISTER;
        Context context = inflater.getContext();
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Handed to the page so it can switch to the account screen as a full page.
        Runnable doGoLogin = new Runnable() {
            @Override
            public final void run() {
                openPageFull(SimAccountFragment.class, null, false, true);
            }
        };
        page = new SimRegisterView(context, childFragmentManager, isRegister, doGoLogin, container);
        TextView tvTitle;
        String title;
        tvTitle = page.getContentView().findViewById(ViewIds.tvTitle);
        // Any mode other than 0 or 2 also falls through to the reset title.
        if (tvTitle != null) {
            // Mode 2 (MODE_CHANGE) gets R.string.change_password and mode 1 (MODE_RESET) gets
            // R.string.reset.
            if (savedState == MODE_REGISTER)
                title = getString(R.string.register);
            else if (savedState == MODE_CHANGE)
                title = getString(R.string.change_password);
            else
                title = getString(R.string.reset);
            tvTitle.setText(title);
        }
        page.getContentView().findViewById(ViewIds.ivBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    popBack();
                }
            });
        // Returns the page's root layout, not the content view the title and back arrow were
        // looked up in.
        return page.getRootLayout();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        page.onPause();
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        page.onResume();
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
        // Stops the page when its view goes away, after the base hook runs.
        page.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
