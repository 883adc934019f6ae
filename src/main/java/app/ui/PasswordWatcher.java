package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * a {@link TextWatcher} that evaluates the password difficulty and executes an {@link Runnable}
 * task every time the EditText text changes.
 */
public class PasswordWatcher implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Callback used to communicate the {@link PasswordWatcher} the widget has lost focus or the
     * state of the password's strength.
     */
    public interface StrengthListener {
        /**
         * The strength of the password currently being typed, must be at least 6 characters long
         * with upper and lower letters and one digit.
         *
         * @param strong the password pattern is strong enough.
         */
        void onStrengthChanged(boolean strong);
    }

    private final Handler handler;
    private final Runnable checkTask;
    private final PasswordWatcher.StrengthListener listener;
    private boolean strong;


    public PasswordWatcher(PasswordWatcher.StrengthListener listener) {
        this.listener = listener;
        // Handler() binds to the calling thread's Looper, so the watcher must be built on a looper
        // thread.
        handler = new Handler();
        checkTask = () -> dispatchStrength();
    }

    private void dispatchStrength() {
        if (listener != null) {
            listener.onStrengthChanged(strong);
        }
    }

    @Override
    public void afterTextChanged(Editable password) {
        if (!TextUtils.isEmpty(password)) {
            // Needs at least 6 characters, with at least one ASCII lowercase letter, one ASCII
            // uppercase letter and one digit.
            String regex = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{6,}$";
            if (password.toString().matches(regex)) {
                strong = true;
                // A strong result is reported at once. A weak or empty result waits 1 second, and
                // the next keystroke's onTextChanged cancels it first.
                handler.post(checkTask);
            } else {
                strong = false;
                handler.postDelayed(checkTask, 1000);
            }
        } else {
            strong = false;
            handler.postDelayed(checkTask, 1000);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence password, int start, int count, int after) {
        // not implemented
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // The watched view must be an EditText, or the cast throws.
            EditText field = (EditText) v;
            String password = field.getText().toString();
            // Leaving an empty field reports weak at once instead of after the delay.
            if (password.isEmpty()) {
                strong = false;
                handler.post(checkTask);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence password, int start, int before, int count) {
        // This runs before afterTextChanged, so only the latest text's result stays queued.
        handler.removeCallbacks(checkTask);
    }

}
