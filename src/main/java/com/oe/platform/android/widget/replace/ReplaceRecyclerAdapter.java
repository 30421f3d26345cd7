package com.oe.platform.android.widget.replace;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter base of the app's lists.
 */
public abstract class ReplaceRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
