/*
 * Binds TagInfo readings to rows that show an icon in a level-colored circle, a label, a value and
 * its unit. Tags 41 and 42 turn numeric codes into quality words, and tags 43 to 45 become normal
 * or warning with the unit hidden. Every other tag shows the raw UI value. The level color tints
 * both the circle and the value text.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.entity.TagInfo;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;

import kotlin.collections.ArraysKt;

public final class TagInfoAdapter extends me.drakeet.multitype.ItemViewBinder {
    protected long idOf(TagInfo item) {
        // The item's int hash is widened to long, so items with equal hashes get equal ids.
        return (long) item.hashCode();
    }

    @Override
    public long getItemId(Object initParam) {
        return idOf((TagInfo) initParam);
    }

    protected TagInfoViewHolder createViewHolder(LayoutInflater li, ViewGroup parent) {
        return new TagInfoViewHolder(li.inflate(TagInfoViewHolder.getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object o) {
        bind((TagInfoViewHolder) holder, (TagInfo) o);
    }

    protected void bind(TagInfoViewHolder holder, TagInfo data) {
        // 单位和分隔线的可见性, 只有状态类标签(43/44/45)隐藏
        int unitVisibility = 0;
        if (data.getTag() != null && data.getTag().tag == 41) {
            long value = data.getValue();
            int stringId = R.string.failure_detection;
            // Maps 1 to great, 2 to good, 3 to mild pollution and 0 to failure detection, and any
            // other value, such as 7, to severe pollution; tag 42 below uses the same mapping.
            if (value == 1L) {
                stringId = R.string.great;
            } else if (value == 2L) {
                stringId = R.string.good;
            } else if (value == 3L) {
                stringId = R.string.mild_pollution;
            } else if (value != 0L) {
                stringId = R.string.severe_pollution;
            }

            holder.value.setText(stringId);
        } else if (data.getTag() != null && data.getTag().tag == 42) {
            long value = data.getValue();
            int stringId = R.string.failure_detection;
            if (value == 1L) {
                stringId = R.string.great;
            } else if (value == 2L) {
                stringId = R.string.good;
            } else if (value == 3L) {
                stringId = R.string.mild_pollution;
            } else if (value != 0L) {
                stringId = R.string.severe_pollution;
            }

            holder.value.setText(stringId);
        } else if (data.getTag() != null && ArraysKt.contains(new Integer[]{44, 43, 45}, Integer.valueOf(data.getTag().tag))) {
            long value = data.getValue();
            holder.value.setText(value == 0 ? R.string.normal : R.string.warning);
            // 4 is View.INVISIBLE, so the unit and divider keep their space in the layout.
            unitVisibility = 4;
        } else {
            TextView textView = holder.value;
            // String concatenation makes a null UI value show as "null".
            textView.setText((CharSequence) ("" + data.getUiValue()));
        }

        holder.label.setText(data.getLabel());
        holder.icon.setImageResource(data.getIcon());
        // mutate gives this row its own drawable state, so tinting it does not recolor other users
        // of shape_circle.
        Drawable drawable = AppHelper.getDrawable(R.drawable.shape_circle).mutate();
        int bgColor = TagInfo.Companion.getLevelColor(data.getLevel());
        AppHelper.tintDrawable(bgColor, drawable);

        ImageView icon = holder.icon;
        icon.setBackground(drawable);
        int padding = AppHelper.dpToPx(8.0F);

        holder.icon.setPadding(padding, padding, padding, padding);
        holder.unitName.setText(data.getUnitName());
        holder.unitToken.setText(data.getUnitToken());

        LinearLayout llUnit = holder.llUnit;
        llUnit.setVisibility(unitVisibility);
        View line = holder.line;
        line.setVisibility(unitVisibility);
        // The value text uses the same level color as the icon circle.
        holder.value.setTextColor(bgColor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater li, ViewGroup parent) {
        return createViewHolder(li, parent);
    }
}
