/*
 * Draws a horizontal divider below each fully opaque row of a RecyclerView. The divider spans the
 * list's inner width, between its left and right padding, and its height is the drawable's
 * intrinsic height.
 */
package app.settings;

import com.talvivan.myacurite.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerDecoration(Context context) {
        divider = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);


            // Rows with any transparency, such as those mid-fade during an item animation, get no
            // divider.
            if(child.getAlpha() == 1.0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Adding 0.5f before the int cast rounds a positive translation, so a row sliding
                // with translationY 2.6 puts the divider 3 px lower.
                int top = child.getBottom() + params.bottomMargin + (int) (child.getTranslationY() + 0.5f);
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
