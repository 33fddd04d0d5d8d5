/*
 * Holds one settings list row: the key is fixed, while view type, name, hint and value stay
 * mutable.
 */
package app.settings.downloads.model;

/**
 * Generic settings list item.
 */
public class SettingsItem {

    public final String key;

    public int viewType;

    public String name;

    public String hint;

    public int value;

    public SettingsItem(String key) {
        this.key = key;
    }
}
