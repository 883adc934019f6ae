package app.ui;

/**
 * Checks typed numbers before they are parsed.
 */
public class NumberValidator {

    /**
     * True when the text parses as a decimal number, e.g. "-1.5" or ".5"; false for "", "-" or ".".
     */
    public static boolean isNumeric(String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
