/*
 * Adapter for a RecyclerView of contacts. It binds each contact to a row with the name, the email
 * and one of two controls, chosen by selectable: a checkbox that mirrors the contact's selection,
 * or a make-default action that is disabled for the current default contact. It never changes
 * contacts itself: row taps, make-default taps and swipes, which SwipeCallback passes in as
 * positions, become Listener calls with the contact at that position. After such a change the
 * owner must call setContacts to redraw.
 */
package app.alert.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Contact;

import java.util.List;

import app.ui.SwipeCallback;

/**
 * Rows of the contact list: name, address, a check mark for the selection when selectable, and a
 * "default" action. Taps, default requests and swipes go to the listener.
 */
class TileBinder extends RecyclerView.Adapter<TileBinder.ContactHolder> implements SwipeCallback.SwipeListener {

    /**
     * Every callback gets the Contact object from the current list; onContactSwiped also gets its
     * position.
     */
    interface Listener {
        void onContactSelected(Contact contact);
        void onContactReordered(Contact contact);
        void onContactSwiped(Contact contact, int position);
    }

    /**
     * May be null, in which case the adapter shows no rows.
     */
    private List<Contact> contacts;
    private final Listener listener;
    /**
     * Fixed at construction: true shows the selection checkbox, false shows the make-default
     * action.
     */
    private final boolean selectable;

    TileBinder(List<Contact> contacts, Listener listener, boolean selectable) {
        this.contacts = contacts;
        this.listener = listener;
        this.selectable = selectable;
    }

    void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        // A full refresh, because the new list may differ from the old one in size and order.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        Contact contact = contacts.get(position);
        holder.name.setText(contact.getContactName());
        holder.value.setText(contact.getContactEmail());
        holder.selected.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The checkbox only mirrors isSelected; tapping the row does not toggle it.
        holder.selected.setChecked(contact.isSelected());
        holder.makeDefault.setVisibility(selectable ? View.GONE : View.VISIBLE);
        // Left disabled for the contact that is already the default, so it cannot be made default
        // again.
        holder.makeDefault.setEnabled(!contact.isDefaultContact());
    }

    @Override
    public void onItemSwiped(int position) {
        // Positions outside the current list are ignored, so a stale swipe does not throw.
        if (position >= 0 && position < getItemCount()) {
            listener.onContactSwiped(contacts.get(position), position);
        }
    }

    class ContactHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;
        final CheckBox selected;
        final TextView makeDefault;

        ContactHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.contact_item_name);
            value = itemView.findViewById(R.id.contact_item_value);
            selected = itemView.findViewById(R.id.contact_item_selected);
            makeDefault = itemView.findViewById(R.id.contact_item_default);
            // Not clickable, so a tap on the checkbox goes to the row's listener.
            selected.setClickable(false);
            itemView.setOnClickListener(v -> {
                // NO_POSITION occurs while a row is being removed or the data is changing; such
                // taps are dropped, as are positions past the end of a list that has been replaced
                // by a shorter one.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && pos < getItemCount()) listener.onContactSelected(contacts.get(pos));
            });
            makeDefault.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && pos < getItemCount()) listener.onContactReordered(contacts.get(pos));
            });
        }
    }
}
