/*
 * Caches the views of an expandable row (icon, name, a "more" label, an empty-state label, a
 * nested RecyclerView and a content container). It looks each one up once by id in the
 * constructor, so binders can reach them later through the getters without searching the view tree
 * again on each bind.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public class ExpandableHolder extends RecyclerView.ViewHolder
{
    private final ImageView icon;
    private final TextView name;
    private final TextView more;
    private final TextView empty;
    private final RecyclerView recycler;
    private final RelativeLayout content;

    public ExpandableHolder(View itemView)
    {
        super(itemView);

        // Each lookup returns null if the inflated layout lacks that id, and the getter then
        // returns null. A view of a different type under the id makes the cast throw while the
        // holder is being created.
        icon = (ImageView) itemView.findViewById(R.id.ivIcon);
        name = (TextView) itemView.findViewById(R.id.tvName);
        more = (TextView) itemView.findViewById(R.id.tvMore);
        empty = (TextView) itemView.findViewById(R.id.tvEmpty);
        recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
        content = (RelativeLayout) itemView.findViewById(R.id.rlContent);

    }

    public final ImageView getIcon()
    {
        return icon;
    }

    public final TextView getName()
    {
        return name;
    }

    public final TextView getMore()
    {
        return more;
    }

    public final TextView getEmpty()
    {
        return empty;
    }

    public final RecyclerView getRecycler()
    {
        return recycler;
    }

    public final RelativeLayout getContent()
    {
        return content;
    }
}
