/*
 * Reports through a TextListener whether an EditText contains any non-whitespace character,
 * re-checking on each edit. The shared runnable is cancelled in onTextChanged and reposted by
 * afterTextChanged, immediately for non-blank text and after 1500 ms for blank text. It reads
 * nonBlank when it runs. Losing focus with empty text sends false at once.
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
 * Implements non-blank requirements.
 */
public class NonBlankWatcher implements TextWatcher, View.OnFocusChangeListener {
    private final TextListener listener;
    private final Handler handler;
    private final Runnable runnable;
    private boolean nonBlank;

    public NonBlankWatcher(TextListener listener) {
        this.listener = listener;
        // The no-argument Handler binds to the constructing thread's Looper, which that thread
        // must have.
        this.handler = new Handler();
        this.runnable = this::notifyListener;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onTextChecked(nonBlank);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes "   " count as blank. The focus check tests the untrimmed text, so spaces
        // alone get no immediate report there and rely on the delayed one.
        if (s.toString().trim().isEmpty()) {
            nonBlank = false;
            handler.postDelayed(runnable, 1500);
        } else {
            nonBlank = true;
            handler.post(runnable);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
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
                nonBlank = false;
                handler.post(runnable);
            }
        }
    }

    public interface TextListener {
        void onTextChecked(boolean valid);
    }
}
