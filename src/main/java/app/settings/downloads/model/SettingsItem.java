package app.settings.downloads.model;

import lombok.Data;

/**
 * Generic settings list item.
 */
@Data
public class SettingsItem {

    public final String key;

    public int viewType;

    public String name;

    public String hint;

    public int value;
}
