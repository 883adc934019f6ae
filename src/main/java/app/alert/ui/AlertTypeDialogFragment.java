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

/**
 * Lists alert types and hands the chosen one back to the fragment that supplied the list.
 */
public class AlertTypeDialogFragment extends DialogFragment implements AlertTypeListAdapter.TypeSelectionListener {
    private TypeSelectionSource typeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(S3());
        builder.d(false);
        RecyclerView listView = (RecyclerView) S3().getLayoutInflater().inflate(R.layout.fragment_alert_type_dialog, null);
        listView.setLayoutManager(new LinearLayoutManager(N1()));
        listView.setHasFixedSize(false);
        listView.i(new DividerDecoration(N1()));
        // Without a source the list gets no adapter and the dialog opens empty.
        if(typeListener != null)
            listView.setAdapter(new AlertTypeListAdapter(typeListener.getAlertTypes(), this));
        builder.r(listView);
        return builder.a();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The selectAlertTypes tag wins over add_alert. The fragment found must implement
        // TypeSelectionSource, or the cast throws ClassCastException.
        final Fragment parent = S3().getSupportFragmentManager().findFragmentByTag(getString(R.string.selectAlertTypes));
        final Fragment grandParent = S3().getSupportFragmentManager().findFragmentByTag(getString(R.string.add_alert));
        if (parent != null) {
            typeListener = (TypeSelectionSource) parent;
        } else if (grandParent != null) {
            typeListener = (TypeSelectionSource) grandParent;
        } else {
            if (N1() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) N1()).restoreFromPreferences();
            }
        }
    }

    @Override
    public void onTypeSelected(final AlertTypeListItem typeListItem) {
        // typeListener must be non-null here. It is null when onAttach found neither tagged
        // fragment.
        typeListener.onAlertTypeChosen(typeListItem);
        w4();
    }

    @Override
    public void b3() {
        super.b3();
        // Cleared after super so the dialog stops referencing the source fragment.
        this.typeListener = null;
    }

    interface TypeSelectionSource {
        List<AlertTypeListItem> getAlertTypes();
        void onAlertTypeChosen(final AlertTypeListItem typeListItem);
    }
}
