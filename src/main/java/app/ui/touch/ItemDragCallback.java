package app.ui.touch;

import androidx.recyclerview.widget.RecyclerView;

import b.u.e.g_2;

import app.editor.adapter.LayerAdapter;

// Touch callback that forwards drags of layer rows to a DragListener.
public class ItemDragCallback extends g_2.f_2 {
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
     * Passes j() of the dragged holder first and of the target holder second, and always returns
     * true.
     */
    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.d0 d0Var, RecyclerView.d0 d0Var2) {
        this.listener.onMove(d0Var.j(), d0Var2.j());
        return true;
    }

    @Override
    public void A(RecyclerView.d0 d0Var, int i) {
        // onSelect fires only for a non-zero i and a LayerHolder, and it runs before the
        // superclass sees the change.
        if (i != 0 && (d0Var instanceof LayerAdapter.LayerHolder)) {
            this.listener.onSelect((LayerAdapter.LayerHolder) d0Var);
        }
        super.A(d0Var, i);
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0 d0Var) {
        // The superclass runs first, so onClear is called only after super.c has returned.
        super.c(recyclerView, d0Var);
        if (d0Var instanceof LayerAdapter.LayerHolder) {
            this.listener.onClear((LayerAdapter.LayerHolder) d0Var);
        }
    }

    @Override
    public boolean q() {
        return false;
    }

    /**
     * Every holder gets the same result, whatever its type.
     */
    @Override
    public int k(RecyclerView recyclerView, RecyclerView.d0 d0Var) {
        return g_2.f_2.t(3, 0);
    }

    @Override // b.u.e.g_2.f_2
    public boolean r() {
        return true;
    }

    @Override
    public void B(RecyclerView.d0 d0Var, int i) {
    }
}
