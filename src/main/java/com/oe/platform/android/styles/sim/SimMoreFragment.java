/*
 * Builds a page with an account header, the current network's name and permission count, links to
 * other pages, and a list of module entries taken from the "modules" argument. reload fills the
 * header from Account and, on first creation, requests fresh user info when the last update is
 * more than a day old. MoreAdapter keeps the allowed module keys in a fixed order and inserts a
 * spacer row after "room". createContentView registers an account listener and a network listener,
 * and onDestroyViewHook removes both. When no network is found, createContentView returns before
 * it sets up the network rows, the module list and the network listener.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.ModuleInfo;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.api.Account;
import com.ws.a.message.AccountListener;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;

import java.util.ArrayList;

public class SimMoreFragment extends BaseFragment {
    private LinearLayout userLayout;
    private LinearLayout netLayout;
    private LinearLayout newsLayout;
    private ImageView avatar;
    private TextView userText, netText, nameText, loginTip;
    private MoreAdapter funAdapter;
    /**
     * Passed to every delayed page opening from this page.
     */
    private int requestCode = 80;
    private RelativeLayout accountLayout;

    private static final String TAG = "bx";

    private class MoreItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        ImageView arrow;

        MoreItemViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            label = (TextView) itemView.findViewById(R.id.tv_fun);
        }
    }

    private class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Filtered module keys in display order; adapter positions add one spacer row to these.
         */
        private final ArrayList<String> moduleKeys;
        // position of the spacer row that follows "room"
        private int selectedIndex = -1;

        /**
         * Copies only recognised keys, in this fixed order whatever the argument's order. Unknown
         * keys are dropped and duplicates appear once.
         */
        MoreAdapter(ArrayList<String> moduleKeys) {
            this.moduleKeys = new ArrayList<>();

            if (moduleKeys.contains("device")) {
                this.moduleKeys.add("device");
            }

            if (moduleKeys.contains("group")) {
                this.moduleKeys.add("group");
            }

            if (moduleKeys.contains("scene")) {
                this.moduleKeys.add("scene");
            }

            if (moduleKeys.contains("timer")) {
                this.moduleKeys.add("timer");
            }

            if (moduleKeys.contains("security")) {
                this.moduleKeys.add("security");
            }

            if (moduleKeys.contains("project")) {
                this.moduleKeys.add("project");
            }


            if (moduleKeys.contains("network")) {
                this.moduleKeys.add("network");
            }

            if (moduleKeys.contains("statistic")) {
                this.moduleKeys.add("statistic");
            }

            if (moduleKeys.contains("room")) {
                this.moduleKeys.add("room");
            }


            if (moduleKeys.contains("store")) {
                this.moduleKeys.add("store");
            }


            if (moduleKeys.contains("information")) {
                this.moduleKeys.add("information");
            }

            if (moduleKeys.contains("bbs")) {
                this.moduleKeys.add("bbs");
            }

            if (moduleKeys.contains("setting")) {
                this.moduleKeys.add("setting");
            }

            // When "room" is last there is no spacer. When "room" is missing, indexOf returns -1,
            // so the spacer goes to position 0 unless the list is empty. With device, room and
            // setting, the spacer sits at 2 and setting moves to 3.
            int index = this.moduleKeys.indexOf("room");
            if (index != this.moduleKeys.size() - 1) {
                selectedIndex = index + 1;
            }
        }


        /**
         * Opens the module's page with its title shown, through the delayed opener and
         * requestCode.
         */
        private void onModuleClicked(ModuleInfo info, View v) {
            Bundle args = new Bundle();
            args.putBoolean("showTitle", true);
            openPageWithArgsDelayed(info.clazz, args, requestCode);
        }

        @Override
        public int getItemCount() {
            // Adds one row whenever a spacer exists.
            return moduleKeys.size() + (selectedIndex == -1 ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 is the spacer and 0 is a module row.
            if (position == selectedIndex)
                return 1;
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                MoreItemViewHolder h = (MoreItemViewHolder) holder;

                // Rows after the spacer sit one past their key; with the spacer at 2, position 3
                // reads key 2.
                if (selectedIndex != -1 && position > selectedIndex)
                    position--;
                // Guards against positions beyond the keys after the shift.
                if (position >= moduleKeys.size())
                    return;

                ModuleInfo info = ModuleInfo.infos.get(moduleKeys.get(position));
                // Keys without a ModuleInfo entry leave the row unbound.
                if (info == null)
                    return;
                h.icon.setImageResource(info.pressed);
                h.label.setText(info.text);
                // Row and arrow share one listener, so either opens the module.
                View.OnClickListener listener = (View v) -> onModuleClicked(info, v);
                h.itemView.setOnClickListener(listener);
                h.arrow.setOnClickListener(listener);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0)
                return new MoreItemViewHolder(
                        LayoutInflater.from(getContext()).
                                inflate(R.layout.item_sim_more, parent, false));
            else {
                // The spacer is a bare view, 12 dp tall and full width, created in code without a
                // layout.
                View v = new View(getContext());
                v.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dpToPx(12.0F)));
                return new SpacerViewHolder(v);
            }
        }
    }

    private void onAccountClicked(Account account, View v) {
        // Logged-in users with any id other than this fixed one go to UserInfoFragment; everyone
        // else goes to SimAccountFragment.
        Class cls = (account.isLoggedIn() && !"00000000-7F00-0000-0000-000100000000".equals(account.getUserId())) ? UserInfoFragment.class : SimAccountFragment.class;
        openPage(cls);
    }

    private void openLocationSettings(View v) {
        // Handles the system news row by opening SystemMsgFragment.
        openPage(SystemMsgFragment.class);
    }

    private void openBluetoothSettings(View v) {
        // Handles the user row by opening NetUserFragment.
        openPage(NetUserFragment.class);
    }

    private void onNetClicked(View v) {
        // Opens the network list with requestCode through the delayed opener.
        openPageDelayed(SimNetlistFragment.class, requestCode);
    }

    /**
     * Reacts to user info changes reported by the account refresher.
     */
    private AccountListener accountListener = new AccountListener() {
        private void reloadAccount() {
            boolean isNeedSync = false;
            reload(isNeedSync);
        }

        @Override
        public void onUserInfoChanged() {
            // Stamping the time first keeps later syncing reloads from fetching again within a
            // day.
            AppConfig.lastUpdateTime = System.currentTimeMillis();
            postRunnable(() -> {
                // Reloads without sync, inside the runnable posted through postRunnable.
                reloadAccount();
            });
        }
    };

    /**
     * The avatar is always reloaded, with default_avatar as placeholder. Names are written only
     * for a logged-in account whose id differs from the fixed one; otherwise the name and tip
     * views keep their current content.
     */
    private void reload(boolean isNeedSync) {
        Account account = Account.getInstance();
        Glide.with(this).load(account.getUserInfo().baseInfo.avatarUri).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.default_avatar)).into(avatar);
        if (account.isLoggedIn() && !"00000000-7F00-0000-0000-000100000000".equals(account.getUserId())) {
            if (isNeedSync) {
                // The window is 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day.
                if (System.currentTimeMillis() - AppConfig.lastUpdateTime
                        > (1000 * 60 * 60 * 24)) {
                    account.getRefresher().fetchUserInfo(account.getUserId(), null);
                }
            }

            String nickName = account.getUserInfo().baseInfo.nickName;
            // Without a nickname, the user name becomes the main text and the tip is hidden. With
            // a nickname, it becomes the main text and the user name moves to the tip.
            if (TextUtils.isEmpty(nickName)) {
                nameText.setText(account.userName);
                loginTip.setVisibility(View.GONE);
            } else {
                nameText.setText(nickName);
                loginTip.setVisibility(View.VISIBLE);
                loginTip.setText(account.userName);
            }
        }
    }

    @Override
    protected LinearLayout createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.frag_sim_more, container, false);

        avatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        loginTip = (TextView) rootView.findViewById(R.id.tv_login_tip);
        netLayout = (LinearLayout) rootView.findViewById(R.id.ll_net);
        netText = (TextView) rootView.findViewById(R.id.tv_net);
        userLayout = (LinearLayout) rootView.findViewById(R.id.ll_user);
        userText = (TextView) rootView.findViewById(R.id.tv_user);
        newsLayout = (LinearLayout) rootView.findViewById(R.id.ll_system_news);
        accountLayout = (RelativeLayout) rootView.findViewById(R.id.rl_account);

        Account account = Account.getInstance();
        // Registered before the first reload so later changes update the header.
        account.getRefresher().listeners.add(accountListener);
        boolean isNeedSync = true;
        // Only this first load may trigger the daily fetch.
        reload(isNeedSync);

        accountLayout.setOnClickListener(v -> onAccountClicked(account, v));

        // Uses the network field from the base class and falls back to getGlobalNetwork.
        if (network == null)
            network = getGlobalNetwork();
        // Without a network the method returns here. The network, user and news rows then get no
        // click handlers, the module list stays unset, and networkListener is never added.
        if (network == null)
            return rootView;
        netText.setText(network.getNetworkName());
        netLayout.setOnClickListener(this::onNetClicked);

        userLayout.setOnClickListener(this::openBluetoothSettings);
        // Shows the number of permissions on the network as text.
        userText.setText("" + network.getAllPermissions().size());

        newsLayout.setOnClickListener(this::openLocationSettings);

        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> moduleKeys = args.getStringArrayList("modules");
            if (moduleKeys != null && !moduleKeys.isEmpty()) {
                RecyclerView fun = rootView.findViewById(R.id.rv_fun);
                fun.setHasFixedSize(true);
                fun.setNestedScrollingEnabled(false);
                // The adapter is kept across view recreations, so its keys come from the first
                // arguments it saw.
                if (funAdapter == null)
                    funAdapter = new MoreAdapter(moduleKeys);
                fun.setAdapter(funAdapter);
                fun.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        }
        CoreData.getInstance().networkEventObservers.add(networkListener);
        return rootView;
    }

    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {

        // Updates the inherited network field as well as the two labels.
        private void applyNetwork(GlobalNetwork network) {
            SimMoreFragment.this.network = network;
            netText.setText(network.getNetworkName());
            userText.setText("" + network.getAllPermissions().size());
        }


        @Override
        public void onGatewayReplaced(GlobalNetwork currentNetwork, GlobalNetwork newNetwork) {
            super.onGatewayReplaced(currentNetwork, newNetwork);

            if (newNetwork == null)
                return;

            // Applies the new network only when there was none before or its id differs; the
            // update runs through postRunnable.
            if (currentNetwork == null
                    || !newNetwork.getNetworkId().equals(currentNetwork.getNetworkId()))
                postRunnable(() -> applyNetwork(newNetwork));
        }
    };

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
        // Removes both listeners that createContentView adds.
        Account.getInstance().getRefresher().listeners.remove(accountListener);
        CoreData.getInstance().networkEventObservers.remove(networkListener);
    }

}
