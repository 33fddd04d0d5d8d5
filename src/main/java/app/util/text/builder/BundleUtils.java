/*
 * Static helpers: two StringBuilder starters, two chaining appenders for labelled field lists,
 * plain concatenation into messages and debug logs, and a one-entry int Bundle factory. A field
 * list is built by passing each part returned by an append call into the next call.
 */
package app.util.text.builder;

import android.os.Bundle;
import android.util.Log;

/**
 * Small helpers for building log messages and labelled field lists, and for argument bundles.
 */
public class BundleUtils {

    public static StringBuilder startField(String label) {
        return new StringBuilder(label);
    }

    public static StringBuilder startMessage(String text) {
        return new StringBuilder(text);
    }

    /** Appends value to the pending part, the part to out, and returns a new part for nextLabel. */
    public static StringBuilder appendField(StringBuilder part, String value, StringBuilder out, String nextLabel) {
        // Example: part "id=", value "7" and nextLabel ", name=" add "id=7" to out and return a
        // new builder holding ", name=".
        out.append(part.append(value));
        return new StringBuilder(nextLabel);
    }

    public static StringBuilder appendFlag(StringBuilder part, boolean value, StringBuilder out, String nextLabel) {
        // Same chain as appendField, with the boolean written out as true or false.
        out.append(part.append(value));
        return new StringBuilder(nextLabel);
    }

    public static String buildMessage(String text, int value) {
        return text + value;
    }

    public static void logInt(String message, int value, String tag) {
        // Logged at debug level under tag, with value appended by plain string concatenation.
        Log.d(tag, message + value);
    }

    public static void logPosition(String message, int position, String tag) {
        Log.d(tag, message + position);
    }

    /**
     * Returns a new Bundle that holds just the one int under key.
     */
    public static Bundle bundleOf(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }
}
