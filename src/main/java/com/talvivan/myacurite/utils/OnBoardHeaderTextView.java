package com.talvivan.myacurite.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Header text of the onboarding screens; the screens recolor it in code.
 */
public class OnBoardHeaderTextView extends AppCompatTextView {

    public OnBoardHeaderTextView(Context context) {
        super(context);
    }

    public OnBoardHeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnBoardHeaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
