/*
 * Binds AutoScene.Preset items in a MultiType RecyclerView list as an icon-and-name row, and a tap
 * on a row runs that preset. The untyped ItemViewBinder overrides cast their arguments and forward
 * to the typed getItemId, createHolder and bindHolder. Names and icons come from two arrays
 * indexed by the preset's position in AutoScene.Preset.values().
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.main.R;
import com.ws.up.frame.scene.AutoScene;

import me.drakeet.multitype.ItemViewBinder;

@SuppressWarnings("unchecked")
public final class SceneHomeAdapter extends ItemViewBinder {
    /**
     * Holds the preset order that bindHolder uses to index into sceneNames and sceneIcons.
     */
    private final AutoScene.Preset[] scenes = AutoScene.Preset.values();
    /**
     * Has 14 entries, which must match the preset order one for one, as must sceneIcons. A preset
     * whose index lies past the end of either array makes bindHolder throw.
     */
    private int[] sceneNames = {
            R.string.default_scene,
            R.string.come_home,
            R.string.go_out,
            R.string.sleep,
            R.string.get_up,
            R.string.night_up,
            R.string.dinner,
            R.string.bath,
            R.string.party,
            R.string.video,
            R.string.date,
            R.string.read,
            R.string.work,
            R.string.thinking
    };
    private int[] sceneIcons = {
            R.drawable.scene_icon_house,
            R.drawable.scene_icon_back,
            R.drawable.scene_icon_leave,
            R.drawable.sleep,
            R.drawable.scene_icon_up,
            R.drawable.scene_icon_sleep,
            R.drawable.scene_icon_eat,
            R.drawable.scene_icon_shower,
            R.drawable.party,
            R.drawable.scene_icon_film,
            R.drawable.love,
            R.drawable.scene_icon_read,
            R.drawable.scene_icon_computer,
            R.drawable.thinking
    };

    protected long getItemId(AutoScene.Preset item) {
        // Combines the enum's identity hash multiplied by 31 with its ordinal. This keeps ids
        // distinct between presets, but they are stable only while the process lives.
        return (long) item.hashCode() * 31 + item.ordinal();
    }

    @Override
    public long getItemId(Object item) {
        return this.getItemId((AutoScene.Preset) item);
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    protected IconNameHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_scene_home, parent, false);
        return new IconNameHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        this.bindHolder((IconNameHolder) holder, (AutoScene.Preset) item);
    }

    protected void bindHolder(IconNameHolder holder, AutoScene.Preset scene) {
        // icons and names are indexed in the same order as the preset values
        int i = kotlin.collections.ArraysKt.indexOf(scenes, scene);
        holder.getIconView().setImageResource(sceneIcons[i]);
        holder.getNameView().setText(sceneNames[i]);
        // A new listener is created on each bind, so a recycled row always runs the preset it
        // currently shows.
        holder.itemView.setOnClickListener((View.OnClickListener) (new SceneItemClickListener(holder, scene)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return (RecyclerView.ViewHolder) this.createHolder(inflater, parent);
    }
}
