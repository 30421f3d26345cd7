/*
 * Binds module keys to rows of the common module layout. Each key is looked up in the map passed
 * in at construction, and that module's text and icon resources fill the ModuleSettingFragment
 * holder.
 */
package com.oe.platform.android.styles.sim;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oe.platform.android.entity.CommonModule;
import com.oe.platform.android.main.R;

import java.util.HashMap;

import me.drakeet.multitype.ItemViewBinder;

public final class CommonModuleBinder extends ItemViewBinder<String, ModuleSettingFragment.ModuleViewHolder> {
    private final HashMap<String, CommonModule> modules;

    @Override
    protected long getItemId(String item) {
        // The id depends only on the key's hash, so equal keys share an id.
        return (long) item.hashCode();
    }

    @Override
    protected ModuleSettingFragment.ModuleViewHolder onCreateViewHolder(LayoutInflater inflater,
        ViewGroup parent) {
        return new ModuleSettingFragment.ModuleViewHolder(inflater.inflate(R.layout.item_common_module,
            parent, false));
    }

    @Override
    protected void onBindViewHolder(ModuleSettingFragment.ModuleViewHolder holder, String key) {
        CommonModule module = this.modules.get(key);
        // A key missing from the map leaves the recycled row's previous text and icon in place.
        if(module != null) {
            holder.name.setText(module.getTextRes());
            holder.icon.setImageResource(module.getIconRes());
        }
    }

    public CommonModuleBinder(HashMap<String, CommonModule> map) {
        super();
        this.modules = map;
    }
}
