/*
 * Shows two non-scrolling lists inside a card: the user's alert rules and the standard rules. It
 * also shows a switch for turning alerts on or off, and turns the activity's toolbar button into
 * an add button that opens the alert type dialog. Both lists are read from the fragment tagged as
 * settings when the view is created, and setAlerts can replace them later. User actions go out
 * through RuleListener, resolved from that same tag in onAttach. Swiping a rule removes it only
 * locally and shows an undo snackbar. The delete reaches the listener once the snackbar closes
 * without undo, or when the fragment detaches while it is still shown.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.DividerDecoration;
import app.ui.SwipeCallback;

import com.google.android.material.snackbar.Snackbar;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.AlertTypeListItem;
import com.talvivan.myacurite.utils.NonScrollingLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class AlertRulesFragment extends Fragment implements AlertTypeDialogFragment.TypeSelectionSource {
    /**
     * Both adapters read the rules and alertTypes fields directly on each call, so replacing those
     * references and then calling notify refreshes the lists.
     */
    private RuleAdapter rulesAdapter;
    private RecyclerView rulesList;
    /**
     * Null until onAttach finds a RuleListener, and set back to null in onDetach.
     */
    private RuleListener listener;
    private AlertTypeAdapter typesAdapter;
    private RecyclerView typesList;
    private Switch enabledSwitch;
    private CardView rootView;
    private List<AlertRule> alertTypes;
    private List<AlertRule> rules;
    private TextView rulesEmptyView;
    private TextView typesEmptyView;
    private Snackbar undoSnackbar;
    /**
     * The most recently swiped rule, kept so onDetach can commit its delete if its snackbar is
     * still showing.
     */
    private AlertRule lastRemovedRule;

    public AlertRulesFragment() {
    }

    private void onEnableClick(final View view) {
        // Asks the listener to show contacts in add mode.
        listener.showContacts(true);
    }

    private void onEnabledChanged(CompoundButton compoundButton, boolean enabled) {
        listener.onAlertsToggled(enabled);
    }

    private void onAddClick(final View view) {
        // The dialog opens only while a listener is attached. Its fragment tag is the localized
        // options string.
        if (listener != null) {
            new AlertTypeDialogFragment().show(getParentFragmentManager(), getString(R.string.options));
        }
    }

    /**
     * Puts the rule back at the index it was swiped from. If the list had become empty, the list
     * is shown again and the placeholder hidden before the insert.
     */
    private void restoreRule(final int iPosition, final AlertRule rule, final View view) {
        if (rules.size() == 0) {
            rulesList.setVisibility(View.VISIBLE);
            rulesEmptyView.setVisibility(View.GONE);
        }
        rules.add(iPosition, rule);
        rulesAdapter.notifyItemInserted(iPosition);
    }

    private void showUndoSnackbar(final AlertRule rule, final int iPosition) {
        // Each swipe overwrites lastRemovedRule and undoSnackbar, so onDetach only sees the latest
        // pending delete.
        lastRemovedRule = rule;
        undoSnackbar = Snackbar.make(rootView, getString(R.string.deleted) + " " + rule.getName(), Snackbar.LENGTH_SHORT)
                .setAction("UNDO", view -> AlertRulesFragment.this.restoreRule(iPosition, rule, view));
        undoSnackbar.addCallback(new Snackbar.Callback() {
            // The rule is only deleted for good once the snackbar goes away without an undo
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // DISMISS_EVENT_ACTION means UNDO was pressed. Every other way of closing commits
                // the delete: timing out, being swiped away, or being replaced by the next swipe's
                // snackbar. The callback is then removed so the delete is sent once.
                if (listener != null && event != DISMISS_EVENT_ACTION) {
                    listener.deleteAlertRule(rule);
                    undoSnackbar.removeCallback(this);
                }
            }

            @Override
            public void onShown(final Snackbar snackbar) {
            }

        });
        undoSnackbar.show();
    }

    /**
     * Must run after onCreateView, because it uses the adapters and views built there. Each list
     * swaps with its empty placeholder according to whether it has items.
     */
    void setAlerts(final List<AlertRule> rules, final List<AlertRule> alertTypes) {
        this.rules = rules;
        rulesAdapter.notifyDataSetChanged();
        if (this.rules.isEmpty()) {
            rulesList.setVisibility(View.GONE);
            rulesEmptyView.setVisibility(View.VISIBLE);
        } else {
            rulesList.setVisibility(View.VISIBLE);
            rulesEmptyView.setVisibility(View.GONE);
        }
        this.alertTypes = alertTypes;
        typesAdapter.notifyDataSetChanged();
        if (alertTypes.isEmpty()) {
            typesList.setVisibility(View.GONE);
            typesEmptyView.setVisibility(View.VISIBLE);
        } else {
            typesList.setVisibility(View.VISIBLE);
            typesEmptyView.setVisibility(View.GONE);
        }
    }

    void setSwitchChecked(boolean checked) {
        // The change listener is already attached, so a change of state here also calls
        // onAlertsToggled.
        enabledSwitch.setChecked(checked);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The listener is the fragment tagged as settings in the activity's fragment manager. If
        // that fragment is missing or is not a RuleListener, the activity restores from
        // preferences and listener stays null.
        final Fragment parent = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_settings));
        if (parent instanceof RuleListener) {
            listener = (RuleListener) parent;
        } else {
            if (getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
            }
        }
    }

    @Override
    public void onAlertTypeChosen(final AlertTypeListItem typeListItem) {
        // Forwards the dialog's chosen type to the listener.
        listener.onTypeChosen(typeListItem);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends a screen-view hit named with the localized alerts string each time the fragment is
        // created.
        final Tracker tracker = ((MyAcuriteApplication) requireActivity().getApplication()).getTracker();
        tracker.setScreenName(getString(R.string.alerts));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast expects the fragment tagged as settings to be an AlertSettingsFragment. If none
        // exists, rules and alertTypes keep their previous values.
        final AlertSettingsFragment fragment = (AlertSettingsFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_settings));
        if (fragment != null) {
            rules = fragment.getAlertRules();
            alertTypes = fragment.getSystemAlertRules();
        }
        rootView = (CardView) inflater.inflate(R.layout.fragment_alert_rules, container, false);
        RelativeLayout enableLayout = (RelativeLayout) rootView.findViewById(R.id.enable_layout);
        enableLayout.setOnClickListener(this::onEnableClick);
        enabledSwitch = (Switch) rootView.findViewById(R.id.enable_switch);
        if (fragment != null) {
            // The initial state is set before the change listener is attached at the next step, so
            // restoring it does not fire onAlertsToggled.
            enabledSwitch.setChecked(fragment.areAlertsEnabled());
        }
        enabledSwitch.setOnCheckedChangeListener(this::onEnabledChanged);
        // The toolbar belongs to the activity. Its shared button is reconfigured here with the add
        // icon, tinted through a DrawableCompat wrapper, made visible and wired to onAddClick.
        Toolbar topBar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
        ImageView optionsView = (ImageView) topBar.findViewById(R.id.toolbar_button);
        optionsView.setImageResource(R.drawable.add_rule);
        Drawable clearIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(optionsView.getDrawable());
        androidx.core.graphics.drawable.DrawableCompat.setTint(clearIcon, androidx.core.content.ContextCompat.getColor(requireContext(), R.color.dark_blue_header));
        optionsView.setImageDrawable(clearIcon);
        optionsView.setVisibility(View.VISIBLE);
        optionsView.setOnClickListener(this::onAddClick);
        rulesAdapter = new RuleAdapter();
        rulesList = (RecyclerView) rootView.findViewById(R.id.rule_list);
        rulesList.setAdapter(rulesAdapter);
        RecyclerView.LayoutManager rulesListLayoutManager;
        // Both lists use NonScrollingLinearLayoutManager with nested scrolling off, so scrolling
        // is left to the enclosing layout.
        rulesListLayoutManager = new NonScrollingLinearLayoutManager(getContext());
        ((NonScrollingLinearLayoutManager) rulesListLayoutManager).setAutoMeasureEnabled(false);
        rulesList.setLayoutManager(rulesListLayoutManager);
        rulesList.setHasFixedSize(false);
        rulesList.setNestedScrollingEnabled(false);
        rulesList.addItemDecoration(new DividerDecoration(getActivity()));
        // SwipeCallback receives the adapter as its SwipeListener. ItemTouchHelper then delivers
        // each swipe on rulesList to RuleAdapter.onItemSwiped.
        SwipeCallback callback = new SwipeCallback(rulesAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rulesList);
        rulesEmptyView = (TextView) rootView.findViewById(R.id.no_rules);
        rulesEmptyView.setText(getString(R.string.no) + " " + getString(R.string.rules));
        typesEmptyView = (TextView) rootView.findViewById(R.id.no_standard_rules);
        typesEmptyView.setText(getString(R.string.no) + " " + getString(R.string.standard_rules));
        // Uses the same empty-placeholder rule as setAlerts.
        if (rules.isEmpty()) {
            rulesList.setVisibility(View.GONE);
            rulesEmptyView.setVisibility(View.VISIBLE);
        } else {
            rulesList.setVisibility(View.VISIBLE);
            rulesEmptyView.setVisibility(View.GONE);
        }
        typesAdapter = new AlertTypeAdapter();
        typesList = (RecyclerView) rootView.findViewById(R.id.std_rule_list);
        typesList.setAdapter(typesAdapter);
        RecyclerView.LayoutManager typesListLayoutManager;
        typesListLayoutManager = new NonScrollingLinearLayoutManager(getContext());
        ((NonScrollingLinearLayoutManager) typesListLayoutManager).setAutoMeasureEnabled(false);
        typesList.setLayoutManager(typesListLayoutManager);
        typesList.setHasFixedSize(false);
        typesList.setNestedScrollingEnabled(false);
        typesList.addItemDecoration(new DividerDecoration(getContext()));
        if (alertTypes.isEmpty()) {
            typesList.setVisibility(View.GONE);
            typesEmptyView.setVisibility(View.VISIBLE);
        } else {
            typesList.setVisibility(View.VISIBLE);
            typesEmptyView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        // If a deleted rule's snackbar is still up, it is dismissed and the delete sent directly.
        // This gets the delete to the listener before listener is set to null below, which the
        // snackbar callback checks.
        if (undoSnackbar != null && undoSnackbar.isShown()) {
            undoSnackbar.dismiss();
            if (listener != null) {
                listener.deleteAlertRule(lastRemovedRule);
            }
        }
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets the root view's scroll position to the top on each view creation.
        view.scrollTo(0, 0);
    }

    @Override
    public List<AlertTypeListItem> getAlertTypes() {
        // Returns the settings fragment's type list. It returns an empty list when this fragment
        // isn't added, has no activity, or no fragment has the tag, so the dialog shows an empty
        // list instead of failing.
        if (isAdded() && getActivity() != null) {
            final AlertSettingsFragment fragment = (AlertSettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_settings));
            if (fragment != null) {
                return fragment.getAlertTypeList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Implemented by the fragment tagged as settings. Every user action on this screen goes out
     * through it.
     */
    interface RuleListener {
        void onRuleEdit(final AlertRule rule);
        void deleteAlertRule(final AlertRule rule);
        void onRuleSelected(final AlertRule rule);
        void onTypeChosen(final AlertTypeListItem typeListItem);
        void onAlertsToggled(boolean enabled);
        void showContacts(boolean isAdd);
    }

    class AlertTypeAdapter extends RecyclerView.Adapter<AlertTypeAdapter.AlertTypeViewHolder> {

        @Override
        public int getItemCount() {
            return alertTypes.size();
        }

        @Override
        public void onBindViewHolder(AlertTypeViewHolder holder, int i) {
            // Each row reads "name - device name".
            holder.label.setText(alertTypes.get(i).getName() + " - " + alertTypes.get(i).getDeviceName());
        }

        @Override
        public AlertTypeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_label_only, parent, false);
            return new AlertTypeViewHolder(view);
        }

        public class AlertTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView label;

            AlertTypeViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.item_label);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(final View view) {
                // Tapping a standard rule forwards it to onRuleSelected.
                listener.onRuleSelected(alertTypes.get(getAdapterPosition()));
            }

        }
    }

    class RuleAdapter extends RecyclerView.Adapter<RuleAdapter.RuleViewHolder> implements SwipeCallback.SwipeListener {


        @Override
        public int getItemCount() {
            return rules.size();
        }

        @Override
        public void onBindViewHolder(RuleViewHolder holder, int i) {
            holder.label.setText(rules.get(i).getName() + " - " + rules.get(i).getDeviceName());
        }

        @Override
        public RuleViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_label_only, parent, false);
            return new RuleViewHolder(view);
        }

        /**
         * The snackbar is given the rule and its index before the removal, so undo can restore it
         * at the same place. The delete itself is deferred to the snackbar callback.
         */
        @Override
        public void onItemSwiped(int i) {
            showUndoSnackbar(rules.get(i), i);
            rules.remove(i);
            // When the last rule is swiped away, the list is hidden and the placeholder shown.
            if (rules.size() == 0) {
                rulesList.setVisibility(View.GONE);
                rulesEmptyView.setVisibility(View.VISIBLE);
            }
            notifyItemRemoved(i);
        }

        public class RuleViewHolder extends RecyclerView.ViewHolder {
            final TextView label;

            RuleViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.item_label);
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(final View view) {
                // Tapping a user rule forwards it to onRuleEdit.
                listener.onRuleEdit(rules.get(getAdapterPosition()));
            }
        }
    }
}
