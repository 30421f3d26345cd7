/*
 * Adapts ItemTouchHelper's callback to two small listener interfaces. The helper asks
 * getMovementFlags which directions a row may be dragged, passes each step of a drag through
 * onMove to the ItemMoveListener, and calls clearView when the row is let go, which triggers the
 * optional OnDragFinishListener. withListener returns the callback itself, so it can be chained
 * after the constructor.
 */
package com.peldebex.widget.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag-to-reorder for a list: rows move up and down (and sideways in a grid) when the caller
 * starts a drag with ItemTouchHelper.startDrag; each step is passed to the adapter, and the end of
 * a drag to the finish listener.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    public interface OnDragFinishListener {
        void saveAndRefresh();
    }

    private final ItemMoveListener moveListener;
    private OnDragFinishListener finishListener;

    public ItemTouchCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public ItemTouchCallback withListener(OnDragFinishListener listener) {
        this.finishListener = listener;
        return this;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Every layout gets vertical dragging; a GridLayoutManager, or any subclass of it since
        // the check is instanceof, also gets horizontal movement because grid neighbours sit side
        // by side.
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            drag |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // Zero swipe flags mean rows can be dragged but never swiped away.
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false means a long press alone never starts a drag.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Positions are read afresh at each step, so the adapter must move its data and notify in
        // onItemMove for the next step's positions to match; true tells the helper the move was
        // accepted.
        moveListener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        moveListener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // This runs once the row's drag interaction ends, whether or not onMove was ever called,
        // so saveAndRefresh can run when nothing moved.
        super.clearView(recyclerView, viewHolder);
        if (finishListener != null) {
            finishListener.saveAndRefresh();
        }
    }
}
