/*
 * Shows the settings fragment's contacts in a RecyclerView and reports user actions back to that
 * fragment through ContactListener. In edit mode, a tap edits a non-default contact, a swipe
 * removes a contact behind an undo snackbar, and a reorder reports a new default. In selection
 * mode, a tap toggles the contact's selected flag. Swipes and undo change the fragment's contacts
 * list in place and then refresh the adapter. Each creation sends a screen-view hit to the
 * application's analytics tracker.
 */
package app.alert.ui;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Contact;

import java.util.List;

import app.settings.DividerDecoration;
import app.ui.SwipeCallback;

/**
 * Lists contacts in two modes. When editing, taps and swipes remove contacts. Otherwise taps
 * toggle selection. The listener is the fragment tagged fragment_tag_settings, looked up in onAttach.
 */
public class ContactListFragment extends Fragment implements TileBinder.Listener {

    /**
     * Taken from the settings fragment in onCreateView or replaced through showContacts. Swipes
     * and undo edit it in place.
     */
    private List<Contact> contacts;
    private View rootView;
    /**
     * Looked up in onAttach and set to null in onDetach. Some callbacks use it without a null
     * check.
     */
    private ContactListener listener;
    private TileBinder adapter;
    private boolean editing;
    /**
     * Holds the latest undo snackbar, and lastRemoved holds the contact it would restore. onDetach
     * uses both to complete a pending removal.
     */
    private Snackbar undoSnackbar;
    private Contact lastRemoved;
    /**
     * Puts the contact back at its old index and reports only that insertion. No delete was sent,
     * because the snackbar callback skips dismissals caused by its action.
     */
    private void restoreContact(int position, Contact contact, View view) {
        contacts.add(position, contact);
        adapter.notifyItemInserted(position);
    }

    interface ContactListener {
        void onContactSelectionChanged(Contact contact);
        void editContact(Contact contact);
        void onDefaultContactChosen(Contact contact);
        void deleteContact(Contact contact);
        void addContact();
    }

    /**
     * The mode is stored in the arguments bundle, which onCreate reads back.
     */
    public static ContactListFragment newInstance(boolean editing) {
        ContactListFragment contactListFragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_editing_list", editing);
        contactListFragment.setArguments(args);

        return contactListFragment;
    }

    /**
     * Swiping a default contact only shows a notice, with no undo and no delete call. Any other
     * contact is deleted through the listener when its snackbar is dismissed any way other than
     * UNDO.
     */
    private void showUndoSnackbar(Contact contact, int position) {
        if (contact.isDefaultContact()) {
            Snackbar.make(rootView, getString(R.string.contact_default_remove_undo), Snackbar.LENGTH_SHORT).show();
        } else {
            lastRemoved = contact;
            undoSnackbar = Snackbar.make(rootView, getString(R.string.contact_removed_undo) +
                            " " + contact.getContactName(), Snackbar.LENGTH_SHORT)
                    .setAction("UNDO", view -> restoreContact(position, contact, view));

            undoSnackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    // Only report the contact when the snackbar went away without its UNDO action.
                    if (event != DISMISS_EVENT_ACTION && listener != null) {
                        listener.deleteContact(contact);
                        undoSnackbar.removeCallback(this);
                    }
                }

                @Override
                public void onShown(Snackbar snackbar) {
                }
            });

            undoSnackbar.show();
        }
    }

    private void onDoneClicked(View doneButton) {
        //Dismiss on Done.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    private void onAddClicked(View addButton) {
        if (listener != null) {
            listener.addContact();
        }
    }

    /**
     * Before the view exists, the list is only stored. After that, the adapter is refreshed as
     * well.
     */
    void showContacts(List<Contact> contacts) {
        this.contacts = contacts;
        if (adapter != null) {
            adapter.setContacts(contacts);
        }
    }

    @Override
    public void onContactSelected(Contact contact) {
        // In edit mode, tapping a default contact does nothing.
        if (editing) {
            if (!contact.isDefaultContact()) {
                listener.editContact(contact);
            }
        } else {
            // Flips the flag on the Contact itself, reports the change, then rebinds the list so
            // the row redraws.
            contact.setSelected(!contact.isSelected());
            listener.onContactSelectionChanged(contact);
            adapter.setContacts(contacts);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast assumes the fragment with this tag implements ContactListener. Otherwise the
        // activity restores its saved state and listener stays null.
        Fragment settings = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_settings));
        if (settings != null) {
            listener = (ContactListener) settings;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, editing stays false and the list is in selection mode.
        if (getArguments() != null) {
            editing = getArguments().getBoolean("arg_editing_list");
        }

        Tracker myTracker = ((MyAcuriteApplication) requireActivity().getApplication())
                .getTracker();
        myTracker.setScreenName(getString(R.string.analytics_edit_contacts));
        myTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AlertSettingsFragment settingsFragment = (AlertSettingsFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_settings));
        if (settingsFragment != null) {
            contacts = settingsFragment.getContacts();
        }

        rootView = inflater.inflate(R.layout.contact_list_fragment, container, false);

        // The Done button, which pops the back stack, appears only in selection mode.
        if (!editing) {
            Button done = rootView.findViewById(R.id.done_button);
            done.setVisibility(View.VISIBLE);
            done.setOnClickListener(this::onDoneClicked);
        }

        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        ImageView addButton = toolbar.findViewById(R.id.toolbar_button);
        // Both modes turn the shared toolbar button into an accent-tinted add button.
        addButton.setImageResource(R.drawable.ic_plus);
        Drawable wrappedThumb = DrawableCompat.wrap(addButton.getDrawable());
        DrawableCompat.setTint(wrappedThumb, ContextCompat.getColor(requireContext(),
                R.color.colorAccent));
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddClicked);

        // The third argument is true only in selection mode.
        adapter = new TileBinder(contacts, this, !editing);
        RecyclerView alertList = rootView.findViewById(R.id.alert_list);
        alertList.setLayoutManager(new LinearLayoutManager(getContext()));
        alertList.setHasFixedSize(false);
        alertList.setAdapter(adapter);
        alertList.addItemDecoration(new DividerDecoration(getActivity()));

        // Swipe gestures go through the adapter's callback. onContactSwiped acts on them only in
        // edit mode.
        SwipeCallback swipeCallback = new SwipeCallback(adapter);
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(alertList);

        TextView empty = rootView.findViewById(R.id.no_content);
        // In edit mode, the empty view keeps the text from its layout.
        if (!editing) {
            empty.setText(getString(R.string.alert_setup_intro));
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        // If a removal is still showing its undo snackbar, the delete is sent before the listener
        // is dropped. Leaving the screen therefore counts as not undoing it.
        if (undoSnackbar != null && undoSnackbar.isShown()) {
            undoSnackbar.dismiss();
            if (listener != null) {
                listener.deleteContact(lastRemoved);
            }
        }

        super.onDetach();

        listener = null;
    }

    @Override
    public void onContactReordered(Contact contact) {
        // Only edit mode treats a reorder as choosing the default contact.
        if (editing) {
            listener.onDefaultContactChosen(contact);
        }
    }

    @Override
    public void onContactSwiped(Contact contact, int position) {
        // Example: swiping a default contact at position 2 removes it and adds it back at 2, so
        // the list looks unchanged. A non-default contact stays removed unless UNDO is tapped.
        if (editing) {
            if (!contact.isDefaultContact()) {
                contacts.remove(contact);
                adapter.setContacts(contacts);
            } else { //Move default contact back to its original position.
                contacts.remove(contact);
                contacts.add(position, contact);
                adapter.setContacts(contacts);
            }

            showUndoSnackbar(contact, position);
        }
    }
}
