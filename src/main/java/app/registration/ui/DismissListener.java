/*
 * Declares one callback, onHelpRequested, for implementers to handle help requests.
 */
package app.registration.ui;

public interface DismissListener {
    void onHelpRequested();
}
