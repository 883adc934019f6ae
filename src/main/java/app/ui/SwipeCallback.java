package app.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeCallback extends ItemTouchHelper.Callback {

    private final SwipeListener listener;

    public SwipeCallback(SwipeListener swipeListener) {
        listener = swipeListener;
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int i) {
        // The listener gets whatever viewHolder.j() returns as its position. The int argument is
        // not used.
        listener.onItemSwiped(viewHolder.j());
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.t(0, 32);
    }

    @Override
    public boolean q() {
        return true;
    }

    @Override
    public boolean r() {
        return true;
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        // Returns true for every pair of holders without changing any data.
        return true;
    }


    public interface SwipeListener {

        void onItemSwiped(int position);

    }

}
