/*
 * Builds a row of two or three choice buttons, marks one of them as selected, and keeps the
 * selected choice's label for getSelectedLabel. createButtonRow inflates the row and gives each
 * button its plain label and a click listener. It then restores a saved label by calling
 * callOnClick on the matching button. Each listener restyles the clicked button as selected,
 * restyles the others as unselected and writes selectedLabel. The builder holds one label field,
 * so building a second row with the same instance overwrites the first row's selection.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ChoiceButtonsBuilder {
    /**
     * Stays empty until a state method runs; createButtonRow always triggers one through
     * callOnClick before returning, so the field holds a choice once a row has been built.
     */
    private String selectedLabel = "";

    /**
     * Gives the clicked button the selected background and color, and text made of 2131951759, a
     * space and its own label. It then resets the other two to the unselected background and their
     * plain labels, which removes the prefix from whichever button was selected before.
     */
    private void applyFirstState(Button button, Context context, Button button2, Button button3, View view) {
        button.setBackground(ContextCompat.getDrawable(context, 2131230847));
        button.setText(context.getString(2131951759) + " " + context.getString(2131952013));
        button.setTextColor(ContextCompat.getColor(context, 2131100544));
        this.selectedLabel = context.getString(2131952013);
        button2.setBackground(ContextCompat.getDrawable(context, 2131231169));
        button2.setText(2131952011);
        button2.setTextColor(ContextCompat.getColor(context, 2131100539));
        button3.setBackground(ContextCompat.getDrawable(context, 2131231169));
        button3.setText(2131952183);
        button3.setTextColor(ContextCompat.getColor(context, 2131100539));
    }

    /**
     * Same pattern for the second choice, but selectedLabel comes from 2131952012, not from the
     * 2131952011 shown on the button; createButtonRow compares a saved label against 2131952012,
     * so a stored value restores this choice.
     */
    private void applySecondState(Button button, Context context, Button button2, Button button3, View view) {
        button.setBackground(ContextCompat.getDrawable(context, 2131230847));
        button.setText(context.getString(2131951759) + " " + context.getString(2131952011));
        button.setTextColor(ContextCompat.getColor(context, 2131100544));
        this.selectedLabel = context.getString(2131952012);
        button2.setBackground(ContextCompat.getDrawable(context, 2131231169));
        button2.setText(2131952013);
        button2.setTextColor(ContextCompat.getColor(context, 2131100539));
        button3.setBackground(ContextCompat.getDrawable(context, 2131231169));
        button3.setText(2131952183);
        button3.setTextColor(ContextCompat.getColor(context, 2131100539));
    }

    private void applyThirdState(Button button, Context context, Button button2, Button button3, View view) {
        button.setBackground(ContextCompat.getDrawable(context, 2131230847));
        button.setText(context.getString(2131951759) + " " + context.getString(2131952183));
        button.setTextColor(ContextCompat.getColor(context, 2131100544));
        this.selectedLabel = context.getString(2131952183);
        button2.setBackground(ContextCompat.getDrawable(context, 2131231169));
        button2.setText(2131952013);
        button2.setTextColor(ContextCompat.getColor(context, 2131100539));
        button3.setBackground(ContextCompat.getDrawable(context, 2131231169));
        button3.setText(2131952011);
        button3.setTextColor(ContextCompat.getColor(context, 2131100539));
    }

    /**
     * Two-button variants: here the first button carries the 2131952183 choice and the second the
     * 2131952011 choice, so the labels the other button is reset to differ from those in the
     * three-button methods.
     */
    private void applyTwoButtonFirstState(Button button, Context context, Button button2, View view) {
        button.setBackground(ContextCompat.getDrawable(context, 2131230847));
        button.setText(context.getString(2131951759) + " " + context.getString(2131952183));
        button.setTextColor(ContextCompat.getColor(context, 2131100544));
        this.selectedLabel = context.getString(2131952183);
        button2.setBackground(ContextCompat.getDrawable(context, 2131231169));
        button2.setText(2131952011);
        button2.setTextColor(ContextCompat.getColor(context, 2131100539));
    }

    private void applyTwoButtonSecondState(Button button, Context context, Button button2, View view) {
        button.setBackground(ContextCompat.getDrawable(context, 2131230847));
        button.setText(context.getString(2131951759) + " " + context.getString(2131952011));
        button.setTextColor(ContextCompat.getColor(context, 2131100544));
        this.selectedLabel = context.getString(2131952012);
        button2.setBackground(ContextCompat.getDrawable(context, 2131231169));
        button2.setText(2131952183);
        button2.setTextColor(ContextCompat.getColor(context, 2131100539));
    }

    public String getSelectedLabel() {
        return this.selectedLabel;
    }

    public LinearLayout createButtonRow(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup, boolean threeChoices, String savedLabel) {
        // Inflated without attaching to viewGroup, which only supplies layout parameters, so the
        // caller must add the returned row itself.
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(2131558635, viewGroup, false);
        ((TextView) linearLayout.findViewById(2131362659)).setText(2131952581);
        Button button = (Button) linearLayout.findViewById(2131362656);
        Button button2 = (Button) linearLayout.findViewById(2131362658);
        Button button3 = (Button) linearLayout.findViewById(2131362657);
        // Arguments are reordered per listener so each state method receives the clicked button
        // first and the other two after it.
        if (threeChoices) {
            button.setText(2131952013);
            button.setOnClickListener(view -> applyFirstState(button, context, button2, button3, view));
            button2.setText(2131952011);
            button2.setOnClickListener(view -> applySecondState(button2, context, button, button3, view));
            button3.setText(2131952183);
            button3.setOnClickListener(view -> applyThirdState(button3, context, button, button2, view));
            // callOnClick runs the listener synchronously, so selectedLabel is already set when
            // the row is returned. A null savedLabel, or a value that matches neither the third nor the
            // second choice, selects the first button.
            if (savedLabel != null) {
                if (savedLabel.equalsIgnoreCase(context.getString(2131952183))) {
                    button3.callOnClick();
                } else if (savedLabel.equalsIgnoreCase(context.getString(2131952012))) {
                    button2.callOnClick();
                } else {
                    button.callOnClick();
                }
            } else {
                button.callOnClick();
            }
        } else {
            button.setText(2131952183);
            button.setOnClickListener(view -> applyTwoButtonFirstState(button, context, button2, view));
            button2.setText(2131952011);
            button2.setOnClickListener(view -> applyTwoButtonSecondState(button2, context, button, view));
            // GONE rather than INVISIBLE, so the hidden third button takes no space in the row.
            button3.setVisibility(View.GONE);
            // In a two-button row only the 2131952183 label picks the first button. Any other
            // saved value, including the 2131952012 label stored by the second state, picks the
            // second, and a null value defaults to the first.
            if (savedLabel != null) {
                if (savedLabel.equalsIgnoreCase(context.getString(2131952183))) {
                    button.callOnClick();
                } else {
                    button2.callOnClick();
                }
            } else {
                button.callOnClick();
            }
        }
        return linearLayout;
    }

}
