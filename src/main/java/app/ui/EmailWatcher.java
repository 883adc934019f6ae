/*
 * Checks an EditText's text against the platform email pattern as it is typed and reports the
 * result to an EmailListener. Each edit cancels the single pending report in onTextChanged, and
 * afterTextChanged then reposts it, so only the latest result is delivered. The report reads
 * emailValid when it runs, not when it is posted. Losing focus with empty text reports false at
 * once.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

/**
 * Listens for changes in view, and runs the change handler.
 * Pending updates are dropped when text changes; valid input is reported at once, invalid input 1500ms after input.
 * Implements email format requirements.
 */
public class EmailWatcher implements TextWatcher, View.OnFocusChangeListener {
    private final EmailListener listener;
    private final Handler handler;
    private final Runnable runnable;
    private boolean emailValid;

    public EmailWatcher(EmailListener listener) {
        this.listener = listener;
        // The no-argument Handler binds to the constructing thread's Looper, so the watcher must
        // be built on a thread that has one, normally the UI thread.
        this.handler = new Handler();
        // One shared Runnable instance is what lets removeCallbacks cancel the report posted by
        // the previous edit.
        this.runnable = this::notifyListener;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onEmailValidated(emailValid);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s) || !Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
            emailValid = false;
            handler.postDelayed(runnable, 1500);
        } else {
            emailValid = true;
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
            // Assumes this listener is attached to an EditText; any other view would fail the
            // cast.
            EditText et = (EditText) v;
            if (et.getText().toString().isEmpty()) {
                emailValid = false;
                handler.post(runnable);
            }
        }
    }

    public interface EmailListener {
        void onEmailValidated(boolean valid);
    }
}
