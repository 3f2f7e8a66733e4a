/*
 * One public static boolean with no accessors; it stays false until some code assigns it.
 */
package app.touch;

/**
 * Holds the flag that makes an ad click or download start close the current (landing) activity
 * 500 ms later; the ad listeners clear it after use. Nothing in the app sets it, so it stays false.
 */
public class TouchUtil {
    public static boolean flag;
}
