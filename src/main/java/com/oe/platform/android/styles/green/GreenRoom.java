/*
 * Shows the rooms of the local network as a swipeable row of cover images with a matching strip of
 * name tabs, plus one final page for creating a room, and lists the devices and groups of the
 * selected room below. Selecting a page, by swiping or by tapping a tab, runs updateIndicator,
 * which restyles the tabs, loads that room's tag items into devices and refreshes RoomAdapter.
 * Each list row resolves its tag item to a device or, failing that, to a group, and can send
 * on/off commands, open control or edit pages, or submit a delete transaction whose callback
 * removes the row. A network listener, added on resume and removed on pause, redraws the list when
 * device info changes.
 */
package com.oe.platform.android.styles.green;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.PrefsStore;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.TagItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class GreenRoom extends GreenBaseFragment {
    private static final String TAG = "GreenRoom";
    @BindView(R.id.hsv_indicator)
    HorizontalScrollView mHsvIndicator;
    @BindView(R.id.ll_indicator)
    LinearLayout       mLlIndicator;
    @BindView(R.id.rv_room)
    RecyclerView       mRvRoom;
    @BindView(R.id.tv_empty)
    TextView           mTvEmpty;
    @BindView(R.id.tv_state)
    TextView           mTvState;
    @BindView(R.id.iv_bluetooth)
    ImageView          mIvBluetooth;
    @BindView(R.id.vp_cover)
    ViewPager          mVpCover;
    /**
     * Tag items of the room on the selected page; null while the create-room page is selected,
     * which leaves the list empty.
     */
    private List<TagItem> devices;
    private RecyclerView.Adapter adapter;
    /**
     * Tags of the local network, one per room page; null when no local network was found, leaving
     * only the create-room page.
     */
    private List<ConditionRecord> rooms;
    /**
     * Last room page selected; it stays unchanged while the create-room page is shown, and it is
     * the room that the cover tap, and delete, act on.
     */
    private ConditionRecord currentRoom;

    /**
     * Registered only between onResumeHook and onPauseHook; any change with a non-null device
     * info, whatever its flags, redraws the whole list.
     */
    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {
        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, DeviceInfo deviceInfo, int flags) {
            if (deviceInfo == null) return;
            postRunnable(this::notifyAdapterChanged);
        }

        private void notifyAdapterChanged() {
            // adapter stays null until createContentView builds it, so an event arriving earlier
            // is ignored.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    };

    private void scrollIndicatorTo(int position, View indicatorView) {
        // Scrolls the tab strip by one tab width per position, using the tapped tab's own width;
        // for example, tab 2 with a width of 216 px scrolls to x = 432.
        mHsvIndicator.smoothScrollTo(position * indicatorView.getWidth(), 0);
        // When this changes the page, the pager's onPageSelected still fires without animation and
        // runs updateIndicator to restyle the tabs and load that room's devices.
        mVpCover.setCurrentItem(position, false);
    }

    private String getCoverUrl(int i) {
        // The cover URL is stored per user, network name and room tag; it is null when none was
        // saved, and the caller then shows the default cover.
        return PrefsStore.loadStringForId(AppHelper.getContext(),
            Account.getInstance().userName, network.getNetworkName(), rooms.get(i).tagId);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    @Override
    protected void onNetworkLoaded(GlobalNetwork network, boolean stateChanged, boolean silent, boolean isAlive) {
        final ImageView imageView = mIvBluetooth;
        final TextView textView = mTvState;
        // Bound views are null before binding and after unbind, so a late network callback exits
        // here.
        if (imageView == null || textView == null) return;
        if (stateChanged) {
            imageView.setImageResource(R.drawable.green_bluetooth_connected);
            textView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.drawable.green_bluetooth_connecting);
            textView.setText(R.string.bluetooth_connecting);
        }
    }

    private void updateIndicator(int position) {
        int width = AppHelper.getScreenWidth();
        // Each tab is a fifth of the screen wide, so position times that width centres the chosen
        // tab given the strip's side padding; on a 1080 px screen, position 3 scrolls to 648,
        // placing tab 3's centre (432 + 648 + 108 = 1188) at 648 + 540.
        mHsvIndicator.smoothScrollTo(width * position / 5, 0);
        // First resets every tab to its resting look: 16 sp, or 28 sp for the last tab, which is
        // the create-room tab.
        for (int i = 0; i < mLlIndicator.getChildCount(); i++) {
            TextView child = (TextView) mLlIndicator.getChildAt(i);
            child.setTextColor(getResources().getColor(R.color.indicatorTextColor));
            child.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == mVpCover.getAdapter().getCount() - 1 ? 28 : 16);
        }

        // Then highlights the chosen tab in white, two sp larger than its resting size (18, or 30
        // for the create-room tab).
        TextView child = (TextView) mLlIndicator.getChildAt(position);
        child.setTextColor(Color.WHITE);
        child.setTextSize(TypedValue.COMPLEX_UNIT_SP, position == mVpCover.getAdapter().getCount() - 1 ? 30 : 18);
        // A room page loads that room's items; the create-room page, including the single page
        // shown when there are no rooms, clears devices and hides the empty hint.
        if (mVpCover.getAdapter().getCount() > 1 && position < mVpCover.getAdapter().getCount() - 1) {
            ConditionRecord room = rooms.get(position);
            // getRecordsOf may give null or an empty list, and both show the empty hint.
            devices = network.getRecordsOf(room.tagId);
            if (devices != null && devices.size() != 0) {
                mTvEmpty.setVisibility(View.INVISIBLE);
            } else {
                mTvEmpty.setVisibility(View.VISIBLE);
            }
            currentRoom = rooms.get(position);
        } else {
            devices = null;
            mTvEmpty.setVisibility(View.INVISIBLE);
        }
        // This needs adapter to be set already, which is why createContentView creates it before
        // its first call here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room, container, false);
        // Binding must come first, because every @BindView field used below is filled in here.
        unbinder = bindViews(this, view);
        network = CoreData.getInstance().networkManager.getLocalNetwork();
        // Without a local network, rooms stays null and the pager holds only the create-room page,
        // so getCoverUrl is never reached.
        if (network != null) rooms = network.getTags();
        int pages = 1;
        if (rooms != null) pages += rooms.size();
        // Final copy of the page count for the anonymous adapter: one page per room plus the
        // create-room page; for example, 3 rooms give 4 pages, with indexes 0 to 2 for rooms and 3
        // for create.
        final int roomCount = pages;
        mHsvIndicator.setScrollBarSize(0);
        mVpCover.setAdapter(new android.support.v4.view.PagerAdapter() {
            @Override
            public int getCount() {
                return roomCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Every page except the last is a room cover; the last page builds the create-room
                // prompt.
                if (position != getCount() - 1) {
                    ImageView imageView = new ImageView(getActivity());
                    ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                    params.width = ViewPager.LayoutParams.MATCH_PARENT;
                    params.height = ViewPager.LayoutParams.MATCH_PARENT;
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    String url = getCoverUrl(position);
                    if (url != null) {
                        Glide.with(AppHelper.getContext()).load(url).apply(RequestOptions.placeholderOf(R.drawable.room_cover_default)).into(imageView);
                    } else {
                        imageView.setImageResource(R.drawable.room_cover_default);
                    }
                    // A cover tap edits the room held in currentRoom, which the last room-page
                    // selection set.
                    imageView.setOnClickListener(v -> openCreateRoom(v));

                    container.addView(imageView);
                    return imageView;
                } else {
                    ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                    params.height = ViewPager.LayoutParams.MATCH_PARENT;
                    params.width = ViewPager.LayoutParams.MATCH_PARENT;
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setLayoutParams(params);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setBackgroundColor(getResources().getColor(R.color.greenDefault));
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setImageResource(R.drawable.create_room);
                    LinearLayout.LayoutParams imageViewParams =
                        new LinearLayout.LayoutParams(AppHelper.dpToPx(50.0F), AppHelper.dpToPx(50.0F));
                    imageView.setLayoutParams(imageViewParams);
                    linearLayout.addView(imageView, 0);
                    TextView textView = new TextView(getActivity());
                    textView.setTextColor(getResources().getColor(R.color.indicatorTextColor));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    textView.setText(getResources().getString(R.string.click_to_create_room));
                    LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                    textViewLP.topMargin = AppHelper.dpToPx(15.0F);
                    textView.setLayoutParams(textViewLP);
                    linearLayout.addView(textView, 1);
                    Bundle bundle = new Bundle();
                    // The cover tap opens GreenEditRoom with no arguments; this page passes a
                    // bundle with isNew set to true.
                    bundle.putBoolean("isNew", true);
                    linearLayout.setOnClickListener(v -> openNewRoomWithArgs(bundle, v));
                    container.addView(linearLayout);
                    return linearLayout;
                }
            }

            private void openCreateRoom(View v) {
                GreenStyleBase.client = currentRoom;   // the room that GreenEditRoom edits
                openPageKeepBack(GreenEditRoom.class, null);
            }

            private void openNewRoomWithArgs(Bundle bundle, View v) {
                openPageKeepBack(GreenEditRoom.class, bundle);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are the views themselves (see isViewFromObject), so the object can be
                // removed directly.
                container.removeView((View) object);
            }
        });
        ViewGroup.LayoutParams pLP = mLlIndicator.getLayoutParams();
        pLP.height = LinearLayout.LayoutParams.MATCH_PARENT;
        pLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        mLlIndicator.setLayoutParams(pLP);
        int screenWidth = AppHelper.getScreenWidth();
        // Side padding lets the first and last indicator (each a fifth of the screen) sit in the center
        mLlIndicator.setPadding((int) (screenWidth * 0.4), 0, (int) (screenWidth * 0.4), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        // All tabs share this one params object, each a fifth of the screen wide, so five tabs
        // span the screen.
        lp.width = screenWidth / 5;
        for (int i = 0; i < pages; i++) {
            TextView indicator = new TextView(getActivity());
            indicator.setGravity(Gravity.CENTER);
            // The last tab names the create-room page; when rooms is null, pages is 1 and only
            // this branch runs, so rooms is never read.
            indicator.setText(i == roomCount - 1 ? getResources().getString(R.string.create_room) : rooms.get(i).name);
            indicator.setTextColor(getResources().getColor(R.color.indicatorTextColor));
            final int index = i;
            // Tapping a tab moves the pager to that tab's index, which in turn restyles the tabs
            // through onPageSelected.
            indicator.setOnClickListener(v -> scrollIndicatorTo(index, v));
            indicator.setLayoutParams(lp);
            mLlIndicator.addView(indicator, i);
        }
        mVpCover.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selected page, whether reached by a swipe or by a tab tap, reloads that
                // room's device list.
                updateIndicator(position);
            }
        });
        // Set before the updateIndicator(0) call below, which notifies this adapter.
        adapter = new RoomAdapter();
        mRvRoom.setAdapter(adapter);
        mRvRoom.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Shows page 0, which is the first room's devices, or the create-room page when there are
        // no rooms.
        updateIndicator(0);
        return (LinearLayout) view;
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Stops network events from redrawing the list while paused; onResumeHook adds the
        // listener back.
        CoreData.getInstance().networkEventObservers.remove(networkListener);
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        setUserVisible(true);
        CoreData.getInstance().networkEventObservers.add(networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Lists the tag items in devices, which updateIndicator replaces on each page change; the item
     * count is 0 when devices is null.
     */
    private class RoomAdapter extends RecyclerView.Adapter<RoomItemViewHolder> {
        public RoomItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new RoomItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_room, parent, false));
        }

        public void bindItemHolder(final RoomItemViewHolder holder, final int position) {
            // A tag item's targetId is looked up as a device first; when no device matches, the
            // row is treated as a group.
            DeviceInfo info = network.findDevice(devices.get(position).targetId);
            GroupItem group = network.getGroup(devices.get(position).targetId);
            int shortId;
            holder.layout.setVisibility(View.VISIBLE);
            if (info != null) {
                AppConfig.imageCache.setDeviceIcon(info, holder.icon);
                holder.name.setText(info.name);
                shortId = info.shortId;
                // Device rows start from their handler's flagged state, while group rows always
                // start shown as off.
                updateItemState(holder, network.getDeviceHandler(info.devId).isFlagged());
                holder.itemView.setOnClickListener(v -> openDeviceDetail(info, v));
                // Non-light devices hide the on/off row. Holders are reused, so the row is made
                // visible again above before this check.
                if (!DeviceCatalog.LightTypes.isLight(info.getValue())) {
                    holder.layout.setVisibility(View.INVISIBLE);
                }

            } else {
                AppConfig.imageCache.setGroupIcon(group, holder.icon);
                holder.name.setText(group.name);
                shortId = group.shortId;
                holder.itemView.setOnClickListener(v -> openGroupControl(shortId, v));
                updateItemState(holder, false);
            }
            final int target = shortId;
            // Both row buttons act on the short id of the device or group, captured here as
            // target.
            holder.onText.setOnClickListener(v -> onTurnOnClick(target, holder, v));
            holder.offText.setOnClickListener(v -> onTurnOffClick(target, holder, v));
            // The long click keeps the bind-time position, which deleteDevice later uses as the
            // index to remove.
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(info, group, target, holder, position, v));
        }

        private void openGroupControl(int shortId, View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isGroup", true);
            bundle.putInt("shortId", shortId);
            openPageKeepBack(GreenLightControl.class, bundle);
        }

        private void openDeviceDetail(DeviceInfo info, View v) {
            AppHelper.showWorkModeDialog(GreenRoom.this, info);
        }

        private boolean onItemLongClick(DeviceInfo info, GroupItem group, int shortId, RoomItemViewHolder holder, int position, View v) {
            // A group with short id 0 can be neither edited nor deleted, so only a toast is shown;
            // returning true consumes the long click in both cases.
            if (info == null && group.shortId == 0) {
                AppHelper.postToastRes(R.string.cannot_edit_all, 0);
                return true;
            }

            // The bottom sheet offers on, off, edit and delete for the pressed item; its on and
            // off use setPower, unlike the row buttons.
            AppHelper.showBottomDialog(getActivity(), R.layout.dialog_green_edit_delete, (dialog, window) -> {
                window.findViewById(R.id.tv_off).setOnClickListener(v0 -> turnOff(shortId, v0));
                window.findViewById(R.id.tv_on).setOnClickListener(v0 -> turnOn(shortId, v0));
                window.findViewById(R.id.rl_edit).setOnClickListener(v1 -> onEditClick(dialog, info, shortId, holder, v1));
                window.findViewById(R.id.rl_delete).setOnClickListener(v1 -> deleteDevice(position, dialog, v1));
            });

            return true;
        }

        private void onTurnOffClick(int shortId, final RoomItemViewHolder holder, View v) {
            NetworkUiHelper.sendContext(shortId, new ActContext.SwitchContext(false));
            animatePress(v);
            // The row is recoloured at once, without waiting for any reply from the device.
            updateItemState(holder, false);
        }

        private void onTurnOnClick(int shortId, final RoomItemViewHolder holder, View v) {
            NetworkUiHelper.sendContext(shortId, new ActContext.SwitchContext(true));
            animatePress(v);
            updateItemState(holder, true);
        }

        private void turnOn(int shortId, View v) {
            NetworkUiHelper.setPower(shortId, true);
        }

        private void turnOff(int shortId, View v) {
            NetworkUiHelper.setPower(shortId, false);
        }

        private void onEditClick(Dialog dialog, DeviceInfo device, int shortId, RoomItemViewHolder holder, View v) {
            dialog.dismiss();
            // No device means a group row: GreenEditGroup2 gets its short id, its trimmed shown
            // name and isEdit set to true, while a device row opens GreenAboutDevice with only the
            // short id.
            if (device == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("shortId", shortId);
                String name = holder.name.getText().toString().trim();
                bundle.putString("name", name);
                bundle.putBoolean("isEdit", true);
                openPageKeepBack(GreenEditGroup2.class, bundle);
                dialog.dismiss();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("shortId", shortId);
                openPageKeepBack(GreenAboutDevice.class, bundle);
            }
        }

        private void deleteDevice(int position, Dialog dialog, View v) {
            // Removes the item from currentRoom's tag, so it relies on a room page having been
            // selected.
            NetTrans trans = new NetTrans.DelTagItemTrans(currentRoom.tagId, devices.get(position).targetId);
            // Held weakly, so the pending transaction does not keep the adapter reachable on its
            // own.
            WeakReference<RoomAdapter> weakAdapter = new WeakReference<>(this);
            // The list that position refers to, so a later room switch is noticed.
            List<TagItem> list = devices;
            // The callback always shows a result toast; on success, the list change is posted with
            // postRunnable.
            trans.setCallback((trans0, result, file) -> {
                onDeleteResult(position, weakAdapter, trans0, result, file);
                if (result == TransDispatcher.CODE_SUCCESS) {
                    postRunnable(() -> removeDeleted(list, position, weakAdapter));
                }
            });
            network.dispatcher.submit(trans);
            dialog.dismiss();
        }

        private void onDeleteResult(int position, WeakReference<RoomAdapter> weakAdapter, NetTrans trans0, int result, String msg) {
            if (result == TransDispatcher.CODE_SUCCESS) {
                AppHelper.postToastRes(R.string.delete_success, 0);
                // The local list is changed and the adapter notified in a posted runnable.
            } else {
                AppHelper.postToastRes(R.string.delete_failed, 0);
            }
        }

        private void removeDeleted(List<TagItem> list, int position, WeakReference<RoomAdapter> weakAdapter) {
            // Removes the item only if the same list is still shown and the index still fits;
            // after a switch to another room, devices is a different list, so nothing is removed,
            // but the adapter is still notified.
            if (list == devices && position < list.size()) list.remove(position);
            refreshAdapter(weakAdapter);
        }

        private void refreshAdapter(WeakReference<RoomAdapter> adapter) {
            // Does nothing once the adapter has been collected.
            if (adapter.get() != null) adapter.get().notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RoomItemViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return devices != null ? devices.size() : 0;
        }

        @Override
        public RoomItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        void updateItemState(RoomItemViewHolder holder, boolean state) {
            // The on state paints the on text green and the off text in the default colour; the
            // off state paints the on text in the default colour and the off text red; the icon's
            // selected state follows the state.
            holder.onText.setTextColor(getResources().getColor(state ? R.color.greenDefault : R.color.greenDefaultTextColor));
            holder.offText.setTextColor(getResources().getColor(state ? R.color.greenDefaultTextColor : R.color.red));
            holder.icon.setSelected(state);
        }
    }


    /**
     * Caches the row views of item_room; layout is the on/off row that non-light devices hide.
     */
    class RoomItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView  name;
        TextView  onText;
        TextView  offText;
        LinearLayout layout;

        public RoomItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            onText = itemView.findViewById(R.id.tv_on);
            offText = itemView.findViewById(R.id.tv_off);
            layout = itemView.findViewById(R.id.ll_onoff);
        }
    }
}
