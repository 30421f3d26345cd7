/*
 * Lists the current network's users in three sections and lets an owner or admin remove them.
 * createContentView installs UserAdapter and queues loadUsers in the background. loadUsers starts
 * the HTTP fetch of temporary joins and splits the network's permission records into admins and
 * normal users. Each result is copied into the shared fields adminUsers, normalUsers or
 * tempJoinUsers by a posted runnable, and the adapter is then notified. The adapter flattens the
 * lists with header rows. A row click leads through a bottom dialog and a confirmation to
 * UserItem.removeUser, which either quits the role or sends an HTTP DELETE.
 */
package com.oe.platform.android.styles.sim;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.weather.WeatherApi;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetSyncTrans;
import com.ws.up.frame.network.NetworkModels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 权限分享
 */
public class NetUserFragment extends TitleBarFragment {
    private static final String TAG = "bz";

    private RelativeLayout titleLayout;
    private TintImageView backButton;
    private TextView titleView;

    private TextView netNameView;
    private RecyclerView usersView;

    /**
     * Records whose role is admin or owner go to adminUsers and every other role goes to
     * normalUsers. The adapter reads both lists directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<UserItem> adminUsers = new ArrayList<>();
    private ArrayList<UserItem> normalUsers = new ArrayList<>();
    private RecyclerView.Adapter adapter; //用户列表适配器
    /**
     * Filled only by the temporary-join fetch, and shrunk one item at a time after a successful
     * DELETE. Rendered as the last section of the list.
     */
    private ArrayList<UserItem> tempJoinUsers = new ArrayList<>(); //临时加入用户

    /**
     * 临时权限分享信息
     */
    private static class TempJoin {
        String userId;
        String name;
        String role;
        String avatarUrl;

        String tokenId;
        NetSyncTrans.ShareOps.Permissions permissions;
        /**
         * start + expires is the end time, and it is compared against System.currentTimeMillis.
         * getExpireTime treats expires of zero or less as having no end.
         */
        long expires;
        long start;
        long times;

        /**
         * 从Json中解析
         */
        static TempJoin parse(JSONObject json) {
            // Returns null in three cases: for null input, for any exception while reading, and
            // for a token whose end time has already passed. Fields missing from the JSON read as
            // empty strings or zero through the opt getters.
            if (json != null) {
                try {
                    //解析内容
                    TempJoin item = new TempJoin();

                    item.permissions = NetSyncTrans.ShareOps.Permissions.fromJson(json.optJSONObject("permissions"));
                    item.userId = json.optString("userId");
                    item.tokenId = json.optString("tokenId");
                    item.expires = json.optLong("expires");
                    item.start = json.optLong("start");
                    item.times = json.optInt("times");

                    //解析其他内容
                    JSONObject jo_joiner = json.optJSONObject("joiner");
                    // A token without a joiner object leaves jo_joiner null, so this line throws.
                    // The catch below turns that into a null result.
                    item.name = jo_joiner.optString("name");
                    item.role = jo_joiner.optString("role");
                    item.avatarUrl = jo_joiner.optString("avatarUrl");

                    //过期情况
                    if (item.start + item.expires < System.currentTimeMillis()) {
                        // For example, start 1000 and expires 500 give an end of 1500, and the
                        // token is dropped once the clock is past 1500. A token with expires of
                        // zero is dropped unless its start is still ahead of the clock.
                        return null;
                    }

                    return item;
                } catch (Exception e) {
                    return null;
                }
            }

            return null;
        }
    }

    /**
     * 用户信息
     */
    private class UserItem {
        /**
         * Exactly one of these two fields is non-null. Each constructor sets only its own field
         * and throws on null, and every getter below branches on auth being non-null to pick its
         * source.
         */
        private NetworkModels.BaseRecord.UserRecord auth = null;
        private TempJoin tempJoin = null;

        /**
         * 构造函数
         */
        UserItem(TempJoin user) {
            if (user == null) {
                throw new NullPointerException("user == null");
            }
            tempJoin = user;
        }

        UserItem(NetworkModels.BaseRecord.UserRecord auth) {
            if (auth == null) {
                throw new NullPointerException("auth == null");
            }

            this.auth = auth;
        }

        /**
         * 删除用户
         */
        private void removeUser() {
            // Permission users are removed by a role change to quit. Temporary joins are removed
            // by an asynchronous DELETE and are taken out of tempJoinUsers only after a successful
            // response. A failed call shows a toast and keeps the row.
            if (auth != null) {
                performOperation("network.user.role.quit");
            } else {
                // Builds the address from the network id, the token id and the account access
                // token, the last one passed inside the body query parameter. The Accept-Language
                // header is zh only when the default locale equals Locale.CHINA, and en otherwise.
                String addr = String.format(Locale.getDefault(), AppHelper.serviceUrl + "/share/networks/%s/tempJoins/%s?body={\"accessToken\":\"%s\"}",
                        network.getNetworkId(), tempJoin.tokenId, Account.getInstance().getAccessToken());
                okhttp3.Request request = new okhttp3.Request.Builder().url(addr).delete()
                        .header("Accept-Language", Locale.CHINA.equals(Locale.getDefault()) ? "zh" : "en")
                        .build();

                httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        showToast(R.string.operate_failed);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                        // A non-null parsed result is the only success signal. The error callback
                        // given here does nothing, so a rejected response leaves the row in place
                        // without a message.
                        JSONObject jo_result = WeatherApi.parseResponse(response, true, code -> {
                        });

                        if (jo_result != null) {
                            // OkHttp runs this callback on its own worker thread, so the list
                            // change and adapter notification are moved to the main thread.
                            runOnMainThread(() -> removeLocally());
                        }
                    }

                    private void removeLocally() {
                        tempJoinUsers.remove(UserItem.this);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * 操作
         */
        private void performOperation(String op) {
            // Temporary joins have no auth and return silently here. For a permission user, a quit
            // aimed at the local user is refused with a toast before any network call is made.
            // Otherwise networkManager.changeRole runs, and its result comes back through
            // onOperationResult.
            if (auth == null)
                return;

            //不要删除自己
            if (auth.userId.equals(network.getLocalUserId()) && op.equals("network.user.role.quit")) {
                AppHelper.showToast(getString(R.string.dont_delete_self), false);
                return;
            }

            CoreData.getInstance().networkManager.changeRole(network, auth.userId, op, (code, errMsg, net) -> onOperationResult(op, code, errMsg, net));
        }

        /**
         * 操作结果
         */
        private void onOperationResult(String op, int code, String errMsg, GlobalNetwork net) {
            // A failure only shows a toast and leaves the lists unchanged. On success the local
            // update is posted with the same op string that was sent.
            if (code != ProcCodes.SUCC) {
                AppHelper.showToastRes(R.string.operate_failed, false);
            } else {
                AppHelper.showToastRes(R.string.operate_success, true);
                postRunnable(() -> updateRole(op));
            }
        }

        /**
         * 更新角色
         */
        private void updateRole(String role) {
            //删除用户
            if (role.equals("network.user.role.quit")) {
                // The item belongs to only one of the two lists, so it is removed from both
                // without checking which. Temporary joins never reach this point, because
                // performOperation returns early for them.
                adminUsers.remove(UserItem.this);
                normalUsers.remove(UserItem.this);

                if (adapter == null)
                    return;

                adapter.notifyDataSetChanged();
                return;
            }

            // Any other op is stored as the role string itself, so op must be a role name. The
            // item stays in its current list until the next loadUsers, even if its new role
            // belongs to the other section.
            auth.role = role;
            if (adapter == null)
                return;

            adapter.notifyDataSetChanged();
        }

        public String getName() {
            return auth != null ? auth.getNickName() : tempJoin.name;
        }

        public String getAccount() {
            // A temporary join has no e-mail, so its name is shown as the account too.
            return auth != null ? auth.getEmail() : tempJoin.name;
        }

        /**
         * 角色
         */
        public String getRole() {
            return auth != null ? auth.role : tempJoin.role;
        }

        /**
         * 是否为管理员
         */
        public boolean isAdmin() {
            String role = getRole();
            // Case-insensitive. Any other role, including null or empty, counts as non-admin.
            return "network.user.role.admin".equalsIgnoreCase(role) || "network.user.role.owner".equalsIgnoreCase(role);
        }

        /**
         * 描述
         */
        public String getDescription() {
            String description = null;
            if (auth != null) {
                description = getString(isAdmin() ? R.string.whole_network : R.string.part_devices);
            } else if (tempJoin.permissions != null && !tempJoin.permissions.targets.isEmpty()) {
                // Walks the permission regions in map order. In each region it tries only the
                // first tag, then the first group, then the first device, and the first one that
                // resolves in the network supplies the description, with "..." appended. If
                // nothing in a region resolves, the search moves to the next region. If nothing
                // resolves anywhere, the role fallback below applies.
                search:
                for (Map.Entry<String, NetSyncTrans.ShareOps.PermRule> region : tempJoin.permissions.targets.entrySet()) {
                    //搜索标签
                    List<UniId> tags = region.getValue().tags;
                    if (!tags.isEmpty()) {
                        NetworkModels.ConditionRecord cond = network.getConfig(tags.get(0));
                        if (cond != null) {
                            description = cond.name + "...";
                            break search;
                        }
                    }

                    //分组名
                    List<UniId> groups = region.getValue().groups;
                    if (!groups.isEmpty()) {
                        NetworkModels.GroupItem group = network.getGroup(groups.get(0));
                        if (group != null) {
                            description = group.name + "...";
                            break search;
                        }
                    }

                    //设备名
                    List<UniId> devices = region.getValue().devices;
                    if (!devices.isEmpty()) {
                        NetworkModels.DeviceInfo dev = network.findDevice(devices.get(0));
                        if (dev != null) {
                            description = dev.name + "...";
                            break search;
                        }
                    }
                }
            }

            //找不到描述，就按角色描述为整个网络或部分设备
            if (description == null) {
                // Permission users always take this path, because the branch above gives them the
                // same role-based text.
                description = getString(isAdmin() ? R.string.whole_network : R.string.part_devices);
            }

            return description;
        }

        /**
         * 过期时间
         */
        public long getExpireTime() {
            // Returns 0 for no expiry: either quit time is not set, or a temporary join has
            // expires of zero or less. For example, start 1000 and expires 500 return 1500. The
            // adapter shows any value of 0 or less as long-term.
            long expire = 0;
            if (auth != null) {
                expire = auth.getQuitUtc();
            } else if (tempJoin.expires > 0) {
                expire = tempJoin.start + tempJoin.expires;
            }

            return expire;
        }

        /**
         * 头像地址
         */
        public String getAvatarUrl() {
            return auth != null ? auth.getAvatarUri() : tempJoin.avatarUrl;
        }

        @Override
        public String toString() {
            return "name: " + getName()
                    + ", role: " + getRole()
                    + ", account: " + getAccount()
                    + ", description: " + getDescription();
        }
    }

    /**
     * 创建该部分的视图
     *
     * @param inflater           布局填充器
     * @param container          父容器
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.frag_sim_net_user, container, false);

        titleLayout = layout.findViewById(R.id.rl_title);
        backButton = layout.findViewById(R.id.iv_back);
        titleView = layout.findViewById(R.id.tv_title);
        netNameView = layout.findViewById(R.id.tv_net);
        usersView = layout.findViewById(R.id.rv_users);

        backButton.setOnClickListener(v -> onBackClick(v));

        //获取网络
        if (network == null)
            network = getGlobalNetwork();

        //无网络
        if (network == null) {
            // Returning here skips installing the adapter, so the adapter field stays null.
            // updateRole and refreshAdapter check for that case.
            AppHelper.showToast(AppHelper.getString2(R.string.error_code) + "1004");
            return layout;
        }

        //显示网络名
        netNameView.setText(network.getNetworkName());

        //初始化列表
        RecyclerView userView = this.usersView;
        // The adapter is kept in a field so that HTTP callbacks and role updates can notify it.
        userView.setAdapter(adapter = new UserAdapter());
        userView.setLayoutManager(new LinearLayoutManager(getContext()));

        //加载用户异步接口
        postBackgroundTask(this::loadUsers);

        return layout;
    }

    private okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();

    /**
     * 更新临时加入
     */
    private void updateDivider() {
        //获取临时加入用户
        String addr = String.format(Locale.getDefault(), AppHelper.serviceUrl + "/share/networks/%s/tempJoins?body={\"accessToken\":\"%s\"}",
                network.getNetworkId(), Account.getInstance().getAccessToken());

        // Fetches the network's temporary joins with the access token in the query string. Valid
        // tokens are parsed into UserItems off the main thread, and the list swap is handed to the
        // main thread.
        okhttp3.Request request = new okhttp3.Request.Builder().url(addr).get().build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A failed request is only printed. The temporary-join section keeps whatever it
                // showed before.
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                JSONObject jo_result = WeatherApi.parseResponse(response, false, code -> {
                });

                if (jo_result == null)
                    return;

                //遍历结果构成列表
                JSONArray ja_tokens = jo_result.optJSONArray("tokens");
                // If the tokens array is empty or missing, the method returns without clearing
                // tempJoinUsers, so rows from an earlier load stay visible.
                if (ja_tokens != null && ja_tokens.length() > 0) {
                    ArrayList<UserItem> tags = new ArrayList<>();
                    for (int i = 0; i < ja_tokens.length(); i += 1) {
                        TempJoin join = TempJoin.parse(ja_tokens.optJSONObject(i));
                        // Repeats parse's expiry test with the opposite comparison. A token ending
                        // at exactly the current millisecond passes parse but is dropped here.
                        if (join != null && join.start + join.expires > System.currentTimeMillis()) {
                            tags.add(new UserItem(join));
                        }
                    }

                    runOnMainThread(() -> refreshTempJoins(tags));
                }
            }

            private void refreshTempJoins(ArrayList<UserItem> tags) {
                tempJoinUsers.clear();
                tempJoinUsers.addAll(tags);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 加入用户
     */
    private void loadUsers() {
        //加载临时加入列表
        updateDivider();

        // Runs as a background task. It starts the asynchronous temporary-join fetch first, then
        // builds fresh admin and normal lists from the network's permission records. The shared
        // lists are replaced only in applyUsers, in a posted runnable, so the adapter never sees a
        // half-built list.
        ArrayList<UserItem> admins = new ArrayList<>();
        ArrayList<UserItem> normals = new ArrayList<>();

        for (NetworkModels.BaseRecord.UserRecord user : network.getAllPermissions()) {
            if (null != user) {
                // Roles are compared case-insensitively, and null records are skipped. Any role
                // other than admin or owner, including an unknown one, lands in the normal
                // section.
                if (user.role.equalsIgnoreCase("network.user.role.admin") ||
                        user.role.equalsIgnoreCase("network.user.role.owner")) {
                    admins.add(new UserItem(user));
                } else {
                    normals.add(new UserItem(user));
                }
            }
        }

        //刷新列表
        postRunnable(() -> applyUsers(admins, normals));
    }

    /**
     * Clears and refills the shared lists in place, because the adapter reads these same list
     * objects.
     */
    private void applyUsers(ArrayList<UserItem> admins, ArrayList<UserItem> normals) {
        adminUsers.clear();
        adminUsers.addAll(admins);
        normalUsers.clear();
        normalUsers.addAll(normals);
        refreshAdapter();
    }


    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回上一页
     */
    private void onBackClick(View view) {
        popBack();
    }

    /**
     * 创建对应的标题栏
     */
    @Override
    protected ViewGroup createTitleBar() {
        // Depends on titleLayout having been set by createContentView. If it runs before that,
        // titleLayout is null and this line throws.
        titleLayout.setTag(true);
        return titleLayout;
    }

    //用户视图
    private class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView accountView;
        private TextView expireView;
        private TextView descView;
        private TextView roleView;

        public UserViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            accountView = itemView.findViewById(R.id.tv_account);
            expireView = itemView.findViewById(R.id.tv_expire);
            descView = itemView.findViewById(R.id.tv_decs);
            roleView = itemView.findViewById(R.id.tv_role);
        }
    }

    //用户列表适配器
    private class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Maps a flat position to a user; header rows and positions at or past getItemCount return
         * null. With 2 admins, 3 normal users and 1 temporary join, the rows are: 0 header, 1–2
         * admins, 3 header, 4–6 normal users, 7 header, 8 temporary join. So position 5 maps to
         * normalUsers[5-2-2=1], and position 8 maps to tempJoinUsers[8-2-3-3=0].
         */
        public UserItem getItem(int position) {
            if (getItemViewType(position) != 1 || position >= getItemCount()) {
                return null;
            }

            ArrayList<UserItem> items;
            int index;
            if (position <= adminUsers.size()) {
                items = adminUsers;
                index = position - 1;
            } else if (!normalUsers.isEmpty()) {
                // Offset by 2 to skip the admin header and the normal-user header. Positions past
                // this range belong to the temporary-join section, which has a third header.
                if (position > adminUsers.size() && position <= adminUsers.size() + normalUsers.size() + 1) {
                    items = normalUsers;
                    index = position - adminUsers.size() - 2;
                } else if (!tempJoinUsers.isEmpty() && position > adminUsers.size() + normalUsers.size() + 2) {
                    items = tempJoinUsers;
                    index = position - adminUsers.size() - normalUsers.size() - 3;
                } else {
                    return null;
                }
            } else if (!tempJoinUsers.isEmpty() && position > adminUsers.size() && position <= adminUsers.size() + tempJoinUsers.size() + 1) {
                items = tempJoinUsers;
                // No normal-user section exists here, so only two headers come before the
                // temporary joins. For example, with 2 admins and temporary joins, position 4 maps
                // to index 4-2-2=0.
                index = position - adminUsers.size() - 2;
            } else {
                return null;
            }

            return items.get(index);
        }

        @Override
        public int getItemCount() {
            // The admin header is always counted, even with no admins. The other two sections add
            // a header only when they have users. For example, 2 admins, 3 normal users and 1
            // temporary join give 3+4+2=9 rows.
            int size = adminUsers.size() + 1; //管理员和标题
            if (!normalUsers.isEmpty()) {
                size += normalUsers.size() + 1;
            }
            if (!tempJoinUsers.isEmpty()) {
                size += tempJoinUsers.size() + 1;
            }

            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a header and type 1 is a user row. Position 0 is always the admin header,
            // and the normal-user header exists only when that list is non-empty.
            if (position == 0) //有管理员标题
                return 0;

            if (!normalUsers.isEmpty() && position == adminUsers.size() + 1) //有普通用户就有普通用户标题
                return 0;

            if (isAppletHeader(position)) //如果有小程序授权的标题
                return 0;

            return 1; //其他属于用户列表的内容
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header text is chosen by position: position 0 is the full-authority header, the
            // temporary-join header gets the applet text, and any other header is the
            // partial-authority one.
            if (getItemViewType(position) == 0) { //描述文本
                ((TextView) holder.itemView).setText(position == 0 ? R.string.full_authority :
                        (isAppletHeader(position) ? R.string.applet_authority : R.string.partial_authority));
            } else {
                // Type 1 rows always resolve to a user, since getItem returns null only for
                // headers or out-of-range positions. A new click listener is set on every bind, so
                // a recycled holder acts on its current item.
                UserItem userItem = getItem(position);
                UserViewHolder userHolder = (UserViewHolder) holder;

                //加载头像
                Glide.with(getContext())
                        .load(userItem.getAvatarUrl())
                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.default_avatar))
                        .into(userHolder.avatarView);

                //显示昵称
                String nickName = userItem.getName();
                // A null name hides the view instead of showing empty text.
                userHolder.nameView.setVisibility(nickName != null ? View.VISIBLE : View.GONE);

                if (nickName != null) {
                    userHolder.nameView.setText(nickName);
                }

                //显示账号
                userHolder.accountView.setText(userItem.getAccount());

                //显示过期时间
                long expire = userItem.getExpireTime();
                // Zero or negative means no expiry and shows the long-term text. Any positive
                // value is formatted as a date and time.
                userHolder.expireView.setText(AppHelper.getFormattedString(R.string.valid_until, expire <= 0 ? AppHelper.getString2(R.string.long_term) : AppHelper.formatDateTime(expire)));

                //显示角色信息
                boolean isOwner = userItem.getRole().equalsIgnoreCase("network.user.role.owner");
                // Both comparisons ignore case. Any role that is neither owner nor admin gets the
                // ordinary user label and background.
                boolean isAdmin = userItem.getRole().equalsIgnoreCase("network.user.role.admin");
                userHolder.roleView.setText(isOwner ? R.string.user_role_owner : (isAdmin ? R.string.user_role_admin : R.string.user_role_user));
                userHolder.roleView.setBackgroundResource(isOwner ? R.drawable.bg_owner : (isAdmin ? R.drawable.bg_admin : R.drawable.bg_normal_user));

                //显示描述
                userHolder.descView.setText(userItem.getDescription());

                //用户配置
                userHolder.itemView.setOnClickListener((v) -> showConfigDialog(userHolder, userItem, v));
            }
        }

        /**
         * 显示配置对话框
         */
        private void showConfigDialog(UserViewHolder userHolder, UserItem userItem, View v) {
            // The dialog's user line copies the account text already shown in the row, not a fresh
            // value from userItem.
            AppHelper.showBottomDialog(getActivity(), R.layout.dialog_user_config, (dialog, window) -> {
                TextView userView = window.findViewById(R.id.tv_user);
                TextView deleteView = window.findViewById(R.id.tv_delete);
                TextView cancelView = window.findViewById(R.id.tv_cancel);

                //显示用户名
                userView.setText(userHolder.accountView.getText());

                //处理取消
                cancelView.setOnClickListener(i_v -> dismissDialog(dialog, i_v));

                //删除用户
                deleteView.setOnClickListener(i_v -> showDeleteDialog(dialog, userItem, i_v));
            });
        }

        /**
         * 显示删除用户对话框
         */
        private void showDeleteDialog(Dialog dialog, UserItem userItem, View i_v) {
            // The bottom dialog is closed before the confirmation opens, so the two are never
            // shown together.
            dialog.dismiss();

            new android.support.v7.app.AlertDialog.Builder(getContext())
                    .setMessage(R.string.sure_to_delete_user)
                    .setPositiveButton(R.string.confirm, (i_dialog, which) -> onDeleteConfirmed(userItem, i_dialog, which))
                    .setNegativeButton(R.string.cancel, (i_dialog, which) -> onCancelClicked(i_dialog, which))
                    .show();
        }

        /**
         * 点击了删除
         */
        private void onDeleteConfirmed(UserItem userItem, DialogInterface i_dialog, int which) {
            // Checked only after the user confirms. Without owner or admin rights nothing is sent
            // and only a toast appears.
            if (!network.isLocalOwnerOrAdmin()) {
                AppHelper.showToastRes(R.string.admin_permission_req, false);
                return;
            }

            userItem.removeUser();
        }

        /**
         * 关闭对话框
         */
        private void dismissDialog(Dialog dialog, View v) {
            dialog.dismiss();
        }

        /**
         * 点击了取消，关闭对话框
         */
        private void onCancelClicked(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        /**
         * 是否有小程序授权头
         */
        private boolean isAppletHeader(int position) {
            //normalUsers为空, tempJoinUsers不为空时,
            //     位置为adminUsers.size() + 1的是小程序授权头
            if (normalUsers.isEmpty() && !tempJoinUsers.isEmpty() && position == adminUsers.size() + 1) {
                // For example, with 2 admins, no normal users and some temporary joins, position 3
                // is this header. With 3 normal users added, the header moves to 2+3+2=7, which
                // the line below covers.
                return true;
            }

            //normalUsers不为空, tempJoinUsers不为空
            //如果是 位置为adminUsers.size() + normalUsers.size() + 2的位置是小程序授权头
            return !normalUsers.isEmpty() && !tempJoinUsers.isEmpty() && position == adminUsers.size() + normalUsers.size() + 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // onBindViewHolder casts a type 0 holder's itemView straight to TextView, so the root
            // of item_recycler_index must be a TextView.
            return viewType == 0 ? new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_recycler_index, parent, false)) {
            } : new UserViewHolder(inflater.inflate(R.layout.item_net_user, parent, false));
        }
    }
}
