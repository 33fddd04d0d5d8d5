package app.resources;

/**
 * Per-key settings applied to the player when a key is selected.
 */
public class KeyState {
    /**
     * These defaults hold until setKey copies the selected key's values over them.
     */
    public boolean showTitles = true;
    public boolean showImages = true;
    public int levelCount = 0;
}
