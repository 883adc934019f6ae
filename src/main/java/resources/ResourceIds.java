/*
 * Holds three fixed int constants in a final class that cannot be subclassed.
 */
package resources;

public final class ResourceIds {
    public static final int firstIconRes = 2131230916;
    public static final int secondIconRes = 2131230918;
    public static final int thirdIconRes = 2131230920;
}
