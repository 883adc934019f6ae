/*
 * Checks, as the user types, that an EditText holds more than one character and reports the result
 * to a LengthListener. onTextChanged cancels the pending report and afterTextChanged posts a new
 * one. The report reads longEnough when it runs, so only the last edit's result is delivered. On
 * focus loss, only empty text triggers an immediate false report.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Listens for changes in view, and runs the change handler.
 * Pending updates are dropped when text changes; valid input is reported at once, invalid input 1500ms after input.
 * Implements length requirements.
 */
public class MinLengthWatcher implements TextWatcher, View.OnFocusChangeListener {
    private final LengthListener listener;
    private final Handler handler;
    private final Runnable runnable;
    private boolean longEnough;

    public MinLengthWatcher(LengthListener listener) {
        this.listener = listener;
        // The no-argument Handler binds to the constructing thread's Looper, which that thread
        // must have.
        this.handler = new Handler();
        this.runnable = this::notifyListener;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onLengthChecked(longEnough);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // At least two characters pass: "a" reports false after 1500 ms, while "ab" reports true
        // on the next loop pass.
        if (s.toString().length() > 1) {
            longEnough = true;
            handler.post(runnable);
        } else {
            longEnough = false;
            handler.postDelayed(runnable, 1500);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Assumes the watched view is an EditText; any other view would fail the cast.
            EditText et = (EditText) v;
            if (et.getText().toString().isEmpty()) {
                longEnough = false;
                handler.post(runnable);
            }
        }
    }

    public interface LengthListener {
        void onLengthChecked(boolean valid);
    }
}
