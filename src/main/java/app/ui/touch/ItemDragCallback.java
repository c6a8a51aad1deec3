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
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder d0Var, RecyclerView.ViewHolder d0Var2) {
        this.listener.onMove(d0Var.getAdapterPosition(), d0Var2.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder d0Var, int i) {
        // onSelect fires only for a non-zero i and a LayerHolder, and it runs before the
        // superclass sees the change.
        if (i != 0 && (d0Var instanceof LayerAdapter.LayerHolder)) {
            this.listener.onSelect((LayerAdapter.LayerHolder) d0Var);
        }
        super.onSelectedChanged(d0Var, i);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder d0Var) {
        // The superclass runs first, so onClear is called only after super.clearView has returned.
        super.clearView(recyclerView, d0Var);
        if (d0Var instanceof LayerAdapter.LayerHolder) {
            this.listener.onClear((LayerAdapter.LayerHolder) d0Var);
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
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder d0Var) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder d0Var, int i) {
    }
}
