package app.resources;

/**
 * Per-key settings applied to the player when a key is selected.
 */
public class KeyState {
    /**
     * These defaults hold until setKey copies the selected key's values over them.
     */
    public boolean allowMisints = true;
    public boolean retainUncerts = true;
    public int matchingType = 0;
}
