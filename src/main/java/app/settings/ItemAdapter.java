/*
 * Shows a flat list of SettingsItem rows in a RecyclerView, using one of four layouts chosen by
 * the item's class. getItemViewType maps each class to a number from 1 to 4. onCreateViewHolder
 * inflates the matching layout, and the holder looks up that layout's views. onBindViewHolder then
 * fills the title, icon, arrow or summary. On a click, the holder rotates the row's arrow and
 * passes the adapter position to the listener. The adapter itself never inserts or removes child
 * rows.
 */
package app.settings;

import com.talvivan.myacurite.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    /**
     * Static so the static nested holder can read rows in onClick. Each new adapter replaces the
     * list seen by every instance.
     */
    private static List<SettingsItem> items;
    private final ItemClickListener listener;

    public ItemAdapter(List<SettingsItem> items, ItemClickListener listener) {
        ItemAdapter.items = items;
        this.listener = listener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        int viewType;
        TextView title;
        ImageView icon;
        ImageView arrow;
        TextView summary;
        final ItemClickListener listener;
        private final Context context;

        public ItemViewHolder(final View itemView, final int viewType, final ItemClickListener listener, final Context context) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            itemView.setOnClickListener(this);

            // Each type looks up only the views its layout has. Type 3 (spacer) keeps all view
            // fields null, and type 4 has no arrow, so onClick's null check skips the animation
            // for both.
            if (viewType == 1) {
                this.title = (TextView) itemView.findViewById(R.id.title);
                this.icon = (ImageView) itemView.findViewById(R.id.icon);
                this.arrow = (ImageView) itemView.findViewById(R.id.arrow);
                this.viewType = viewType;
            } else if (viewType == 2) {
                this.title = (TextView) itemView.findViewById(R.id.subtitle);
                this.icon = (ImageView) itemView.findViewById(R.id.subicon);
                this.arrow = (ImageView) itemView.findViewById(R.id.arrow);
                this.viewType = viewType;
            } else if (viewType == 3) {
                this.viewType = viewType;
            } else if (viewType == 4) {
                this.title = (TextView) itemView.findViewById(R.id.subtitle);
                this.icon = (ImageView) itemView.findViewById(R.id.subicon);
                this.summary = (TextView) itemView.findViewById(R.id.summary);
                this.viewType = viewType;
            }
        }

        @Override
        public void onClick(View v) {
            Animation animation;
            // getAdapterPosition can be -1 (no position), so the index is checked before reading
            // the item.
            if (arrow != null && arrow.getVisibility() == View.VISIBLE
                    && getAdapterPosition() >= 0 && getAdapterPosition() < items.size()) {
                // The expanded flag is read before the listener runs, so it reflects the state
                // before this click. An expanded row rotates back from -180° to 0°, and a
                // collapsed one turns from 0° to -180°, both around the arrow's centre.
                if (items.get(getAdapterPosition()).isExpanded()) {
                    animation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                } else {
                    animation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
                animation.setDuration(500);
                // Fill-after keeps the arrow at the end angle once the 500 ms animation stops.
                animation.setFillAfter(true);
                arrow.startAnimation(animation);
            }
            listener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_item, parent, false);
            return new ItemViewHolder(itemView, viewType, this.listener, parent.getContext());
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.subgroup_item, parent, false);
            return new ItemViewHolder(itemView, viewType, this.listener, parent.getContext());
        } else if (viewType == 3) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spacer_item, parent, false);
            return new ItemViewHolder(itemView, viewType, this.listener, parent.getContext());
        } else if (viewType == 4) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.summary_item, parent, false);
            return new ItemViewHolder(itemView, viewType, this.listener, parent.getContext());
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The classes are unrelated, so the order of the instanceof checks does not matter. For
        // example, a SubGroupItem gives 2, which selects the subgroup layout.
        SettingsItem item = this.items.get(position);
        if (item instanceof GroupItem) {
            return 1;
        } else if (item instanceof SubGroupItem) {
            return 2;
        } else if (item instanceof SpacerItem) {
            return 3;
        } else if (item instanceof SummaryItem) {
            return 4;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Also protects the casts below against a stale position.
        if (position < 0 || position >= this.items.size()) {
            return;
        }
        // an icon resource of -999 marks an item without icon
        if (holder.viewType == 1) {
            holder.title.setText(this.items.get(position).getTitle());
            int iconRes = ((GroupItem) this.items.get(position)).getIconRes();
            if (iconRes == -999) {
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(iconRes);
                androidx.core.graphics.drawable.DrawableCompat.setTint(androidx.core.graphics.drawable.DrawableCompat.wrap(holder.icon.getDrawable()), androidx.core.content.ContextCompat.getColor(holder.context, R.color.primary));
            }
            // Holders are recycled, so any rotation kept from the previous row bound to this view
            // is cleared first. Expanded rows then get it back through showTurned.
            holder.arrow.clearAnimation();
            if (this.items.get(position).getChildren() == null || this.items.get(position).getChildren().isEmpty()) {
                holder.arrow.setVisibility(View.INVISIBLE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
                if (this.items.get(position).isExpanded()) {
                    showTurned(holder.arrow);
                }
            }
        } else if (holder.viewType == 2) {
            holder.title.setText(this.items.get(position).getTitle());
            int iconRes = ((SubGroupItem) this.items.get(position)).getIconRes();
            if (iconRes == -999) {
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(iconRes);
                androidx.core.graphics.drawable.DrawableCompat.setTint(androidx.core.graphics.drawable.DrawableCompat.wrap(holder.icon.getDrawable()), androidx.core.content.ContextCompat.getColor(holder.context, R.color.primary));
            }
            holder.arrow.clearAnimation();
            if (this.items.get(position).getChildren() == null || this.items.get(position).getChildren().isEmpty()) {
                holder.arrow.setVisibility(View.INVISIBLE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
                if (this.items.get(position).isExpanded()) {
                    showTurned(holder.arrow);
                }
                // A subgroup with children shows its arrow in place of the icon.
                holder.icon.setVisibility(View.GONE);
            }
        } else if (holder.viewType == 4) {
            holder.title.setText(this.items.get(position).getTitle());
            int iconRes = ((SummaryItem) this.items.get(position)).getIconRes();
            if (iconRes == -999) {
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(iconRes);
                androidx.core.graphics.drawable.DrawableCompat.setTint(androidx.core.graphics.drawable.DrawableCompat.wrap(holder.icon.getDrawable()), androidx.core.content.ContextCompat.getColor(holder.context, R.color.primary));
            }
            String summaryText = ((SummaryItem) this.items.get(position)).getSummary();
            // A non-empty summary replaces the icon. For example, a row with text "1.0" shows the
            // text and hides the icon. An empty summary keeps the icon state set above and hides
            // the summary, and the summary must not be null.
            if (!summaryText.isEmpty()) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                holder.summary.setText(summaryText);
            } else {
                holder.summary.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** Shows the arrow of an expanded row turned, as the click's animation leaves it. */
    private static void showTurned(ImageView arrow) {
        // Zero duration with fill-after jumps straight to -180°, the same angle the click's expand
        // animation ends at.
        Animation turned = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turned.setDuration(0);
        turned.setFillAfter(true);
        arrow.startAnimation(turned);
    }
}
