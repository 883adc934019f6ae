/*
 * Lets RecyclerView rows be swiped and reports each swipe to a SwipeListener with the row's
 * adapter position. Drag flags are 0 and swipe flags are 32, so no drag direction is allowed, and
 * onMove returns true without changing any data.
 */
package app.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeCallback extends ItemTouchHelper.Callback {

    private final SwipeListener listener;

    public SwipeCallback(SwipeListener swipeListener) {
        listener = swipeListener;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The listener gets whatever viewHolder.getAdapterPosition() returns as its position. The int argument is
        // not used.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The first argument gives the drag directions and the second the swipe directions.
        return ItemTouchHelper.Callback.makeMovementFlags(0, 32);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
        return true;
    }


    public interface SwipeListener {

        void onItemSwiped(int position);

    }

}
