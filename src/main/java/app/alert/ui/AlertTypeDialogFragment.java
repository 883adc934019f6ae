/*
 * Shows a dialog listing alert types to pick from. onAttach looks for a TypeSelectionSource under
 * one of two fragment tags. onCreateDialog asks that source for the types and builds the list. A
 * pick goes back through onTypeSelected to the source, and the dialog then closes itself.
 */
package app.alert.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.DividerDecoration;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertTypeListItem;

import java.util.List;

public class AlertTypeDialogFragment extends DialogFragment implements AlertTypeListAdapter.TypeSelectionListener {
    private TypeSelectionSource typeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setCancelable(false);
        RecyclerView listView = (RecyclerView) requireActivity().getLayoutInflater().inflate(R.layout.fragment_alert_type_dialog, null);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setHasFixedSize(false);
        listView.addItemDecoration(new DividerDecoration(getActivity()));
        // Without a source the list gets no adapter, so the dialog shows no rows.
        if(typeListener != null)
            listView.setAdapter(new AlertTypeListAdapter(typeListener.getAlertTypes(), this));
        builder.setView(listView);
        return builder.create();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The fragment tagged selectAlertTypes is preferred over the one tagged add_alert. The
        // cast throws ClassCastException if the found fragment does not implement
        // TypeSelectionSource. If neither tag is found, the activity restores from preferences and
        // typeListener stays null.
        final Fragment parent = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.selectAlertTypes));
        final Fragment grandParent = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.add_alert));
        if (parent != null) {
            typeListener = (TypeSelectionSource) parent;
        } else if (grandParent != null) {
            typeListener = (TypeSelectionSource) grandParent;
        } else {
            if (getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
            }
        }
    }

    @Override
    public void onTypeSelected(final AlertTypeListItem typeListItem) {
        // Reports the choice before dismissing, while typeListener is still set.
        typeListener.onAlertTypeChosen(typeListItem);
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the source fragment is no longer referenced.
        this.typeListener = null;
    }

    /**
     * Supplies the types to list and receives the one the user picks.
     */
    interface TypeSelectionSource {
        List<AlertTypeListItem> getAlertTypes();
        void onAlertTypeChosen(final AlertTypeListItem typeListItem);
    }
}
