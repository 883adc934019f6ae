/*
 * Holds a single style resource id, set in a static initializer.
 */
package app.theme;

public final class ThemeIds {

    public static final int themeResId;

    static {
        themeResId = 2132018296;
    }

}
