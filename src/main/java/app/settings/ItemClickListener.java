package app.settings;

/**
 * Receives the adapter position of a clicked settings row.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
