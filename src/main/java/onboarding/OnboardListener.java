package onboarding;

/**
 * Host of the sign-in, sign-up and setup screens (the onboarding activity and the widget
 * configure activity): a modal spinner counting request steps, and messages for the user.
 */
public interface OnboardListener {
    /** Shows the spinner with {@code message} for {@code expectedSize} requests. */
    void onRequestStarted(String message, int expectedSize);

    /** One request has finished; the spinner goes when all have. */
    void onRequestFinished();

    void showErrorSnackbar(String error);

    void showProgress(String message, int itemsToSync);

    void onProgressStepDone();

    void hideProgress();

    void hideLoading();

    void showError(String message);

    void showMessage(String message, int duration);

    void showSnackbarMessage(String message);

    /** Points the REST client at the named server (the hidden choice behind the help button). */
    void selectEnvironment(String environment);
}
