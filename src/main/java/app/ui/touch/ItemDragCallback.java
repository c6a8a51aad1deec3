package app.ui.touch;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.editor.adapter.LayerAdapter;

// Touch callback that forwards drags of layer rows to a DragListener.
public class ItemDragCallback extends ItemTouchHelper.Callback {
    public final DragListener listener;

    public interface DragListener {
        void onMove(int from, int to);

        void onClear(LayerAdapter.LayerHolder holder);

        void onSelect(LayerAdapter.LayerHolder holder);
    }

    public ItemDragCallback(DragListener dragListener) {
        this.listener = dragListener;
    }

    /**
     * Passes the adapter position of the dragged holder first and of the target holder second, and always returns
     * true.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        this.listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // onSelect fires only for a non-idle actionState and a LayerHolder, and it runs before the
        // superclass sees the change.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && (viewHolder instanceof LayerAdapter.LayerHolder)) {
            this.listener.onSelect((LayerAdapter.LayerHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass runs first, so onClear is called only after super.clearView has returned.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof LayerAdapter.LayerHolder) {
            this.listener.onClear((LayerAdapter.LayerHolder) viewHolder);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Every holder gets the same result, whatever its type.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
