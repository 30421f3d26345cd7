/*
 * Lets the user reorder the module keys kept in AppSettings by dragging rows of a RecyclerView,
 * and previews the first entries in up to three fixed icon-and-text slots. createContentView loads
 * the list, drops "recent" and "home", trims the preview slots to the list size, and wires an
 * ItemTouchHelper whose moves swap entries in moduleKeys. That one list is shared by the adapter,
 * the preview and the saved value. saveAndRefresh stores the order as JSON for the current user
 * and redraws both the list and the preview. When the "fromMain" argument is set, the back button
 * and isNestedChild return to SimMainFragment; otherwise the back button pops the stack.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.entity.ModuleInfo;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.widget.TImageView;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.oe.platform.android.widget.replace.ReplaceRecyclerAdapter;
import com.peldebex.widget.recycler.ItemTouchCallback;
import com.peldebex.widget.recycler.RecyclerItemClickListener;
import com.ws.api.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleSettingFragment extends TitleBarFragment implements
        ItemTouchCallback.OnDragFinishListener {
    /**
     * Kept as a field so the item click listener can start a drag on the touched row.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Replaced in createContentView; its order after a drag is exactly what saveAndRefresh writes
     * out.
     */
    private List<String> moduleKeys = new ArrayList<>();
    private ModuleAdapter moduleAdapter;
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    private RelativeLayout titleBar;
    /**
     * Read from the "fromMain" argument; it decides where back navigation goes.
     */
    private boolean fromMain = false;

    /**
     * Parallel arrays where slot i shows moduleKeys.get(i). They start with three slots and shrink
     * to the key count when there are fewer keys, so their length never exceeds moduleKeys.size().
     */
    private ImageView[] moduleIcons = null;
    private TextView[] moduleTexts = null;


    /**
     * Refreshes only as many keys as there are slots, so keys past the third never appear in the
     * preview. A key with no ModuleInfo entry leaves its slot showing what it had before. The
     * preview uses the normal icon, while list rows use the pressed one.
     */
    private void updateDivider() {
        for (int i = 0; i < moduleIcons.length; i++) {
            ModuleInfo info = ModuleInfo.infos.get(moduleKeys.get(i));
            if (info != null) {
                moduleIcons[i].setImageResource(info.normal);
                moduleTexts[i].setText(info.text);
            }
        }
    }

    private void onBackClick(View v) {
        if (fromMain) {
            tryOpenPage(SimMainFragment.class, null, false, true, false );
        } else {
            popBack();
        }
    }

    @Override
    protected ViewGroup createTitleBar() {
        titleBar.setTag(true);
        return titleBar;
    }

    @Override
    public void saveAndRefresh() {
        SettingsFragment.isRootPage = false;
        // Every row is rebound because the swaps have already moved the data.
        moduleAdapter.notifyDataSetChanged();
        // The order is stored as JSON under the current user id, so each account keeps its own
        // arrangement.
        AppHelper.putPrefString("mdconfig", Account.getInstance().getUserId(), gson.toJson(moduleKeys));
        // Runs after the save so the preview matches the stored order.
        updateDivider();
    }

    @Override
    protected LinearLayout createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.frag_sim_module_setting, container, false);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        TintImageView back = (TintImageView) rootView.findViewById(R.id.iv_back);
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_modules);
        LinearLayout ll0 = (LinearLayout) rootView.findViewById(R.id.ll0);
        LinearLayout ll1 = (LinearLayout) rootView.findViewById(R.id.ll1);
        LinearLayout ll2 = (LinearLayout) rootView.findViewById(R.id.ll2);
        LinearLayout ll3 = (LinearLayout) rootView.findViewById(R.id.ll3);
        LinearLayout ll4 = (LinearLayout) rootView.findViewById(R.id.ll4);
        // Only the three middle rows back preview slots, so index i here lines up with moduleIcons
        // and moduleTexts.
        LinearLayout[] lls = {ll1, ll2, ll3};
        TImageView iv0 = (TImageView) ll0.findViewById(R.id.iv0);
        TImageView iv1 = (TImageView) ll1.findViewById(R.id.iv1);
        TImageView iv2 = (TImageView) ll2.findViewById(R.id.iv2);
        TImageView iv3 = (TImageView) ll3.findViewById(R.id.iv3);
        TImageView iv4 = (TImageView) ll4.findViewById(R.id.iv4);
        moduleIcons = new TImageView[]{iv1, iv2, iv3};
        TextView tv0 = (TextView) ll0.findViewById(R.id.tv0);
        TextView tv1 = (TextView) ll1.findViewById(R.id.tv1);
        TextView tv2 = (TextView) ll2.findViewById(R.id.tv2);
        TextView tv3 = (TextView) ll3.findViewById(R.id.tv3);
        TextView tv4 = (TextView) ll4.findViewById(R.id.tv4);
        moduleTexts = new TextView[]{tv1, tv2, tv3};
        if (getArguments() != null) {
            fromMain = getArguments().getBoolean("fromMain", false);
        }
        back.setOnClickListener(this::onBackClick);

        moduleKeys = AppSettings.getModuleList();
        // These two keys are not offered for reordering, so they are also left out of the list
        // that saveAndRefresh stores.
        moduleKeys.remove("recent");
        moduleKeys.remove("home");
        // Shrinks the slot arrays when there are fewer keys than slots. With two keys, ivs and tvs
        // get length 2 and hold the first two slots, and the third row is hidden with GONE.
        if (moduleKeys.size() - moduleIcons.length < 0) {
            ImageView[] ivs = new ImageView[moduleKeys.size()];
            TextView[] tvs = new TextView[moduleKeys.size()];
            for (int i = 0; i < moduleIcons.length; i++) {
                if (i < moduleKeys.size()) {
                    ivs[i] = moduleIcons[i];
                    tvs[i] = moduleTexts[i];
                } else {
                    lls[i].setVisibility(View.GONE);
                }
            }
            moduleIcons = ivs;
            moduleTexts = tvs;
        }
        updateDivider();

        moduleAdapter = new ModuleAdapter();
        rv.setAdapter(moduleAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // The adapter is the ItemMoveListener that receives drag moves, and this fragment is
        // registered as the drag-finish listener.
        ItemTouchHelper.Callback callback =
                new ItemTouchCallback(moduleAdapter).withListener(this);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rv);

        RecyclerItemClickListener itemClickListener = new RecyclerItemClickListener(rv) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // A tap on a row starts dragging it directly.
                touchHelper.startDrag(vh);
            }
        };

        rv.addOnItemTouchListener(itemClickListener);

        return rootView;
    }

    @Override
    public boolean isNestedChild() {
        // Coming from the main page, this opens SimMainFragment and returns true instead of the
        // inherited answer.
        if (fromMain) {
            tryOpenPage(SimMainFragment.class, null, false, true, false );
            return true;
        }
        return super.isNestedChild();
    }


    public static class ModuleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public ModuleViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private class ModuleAdapter extends ReplaceRecyclerAdapter
            implements ItemTouchCallback.ItemMoveListener {

        /**
         * Swipe dismissal leaves the list unchanged.
         */
        @Override
        public void onItemDismiss(int position) {
        }

        /**
         * Moves the key one step at a time so every key between the two positions shifts by one.
         * Moving from 1 to 3 swaps (1,2) and then (2,3): the key at 1 ends at 3, and the keys at 2
         * and 3 move up to 1 and 2.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++)
                    Collections.swap(moduleKeys, i, i + 1);
            } else {
                for (int i = fromPosition; i > toPosition; i--)
                    Collections.swap(moduleKeys, i, i - 1);
            }
            // Reports only the single move, so the row animates instead of the whole list
            // redrawing.
            notifyItemMoved(fromPosition, toPosition);
        }

        public ModuleViewHolder createModuleHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.item_module, parent, false);
            return new ModuleViewHolder(view);
        }

        public void bindModuleHolder(ModuleViewHolder holder, int position) {
            // The position indexes moduleKeys directly, and the key's ModuleInfo entry supplies
            // the text and the pressed icon.
            ModuleInfo info = ModuleInfo.infos.get(moduleKeys.get(position));

            holder.name.setText(info.text);
            holder.icon.setImageResource(info.pressed);
        }

        @Override
        public int getItemCount() {
            return moduleKeys.size();
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the key's hashCode, so a row keeps its id as drags move it.
            return (position > moduleKeys.size()) ? position : moduleKeys.get(position).hashCode();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindModuleHolder((ModuleViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createModuleHolder(parent, viewType);
        }
    }
}
