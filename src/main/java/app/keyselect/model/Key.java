/*
 * Plain data holder for one key's settings, filled field by field; only getWelcomePath and
 * toString contain code.
 */
package app.keyselect.model;

/**
 * One key of assets/keys.xml: its database and asset folder (name), its default settings and the
 * pages and tools it enables. An empty path means the app's default page.
 */
public class Key {

    /** 1-based position, stored as the selected key in the preferences. */
    public int index;
    /** The database name and the asset folder of the key. */
    public String name;
    /** Prefix of the saved session files. */
    public String keyId;
    public String title;
    /** Data directory; empty means the name. */
    public String path;
    /** Stamped on saved sessions. */
    public int version;
    /** The user_version the key's database must have; an older copy is replaced from the assets. */
    public int databaseVersion = 1;

    /** Default of KeySelector.allowMisints. */
    public boolean allowMisints;
    /** Default of KeySelector.retainUncerts. */
    public boolean retainUncerts;
    /** Default of KeySelector.matchingType (0 any, 1 all). */
    public int matchingType;

    /**
     * No code here links a flag to the path field of the same name.
     */
    public boolean reportingEnabled;
    public boolean bestEnabled;
    public boolean differencesEnabled;
    public boolean historyEnabled;
    public boolean glossaryEnabled;
    public boolean howtoEnabled;
    public boolean termsEnabled;
    public boolean tutorialEnabled;
    public boolean aboutEnabled;

    public String glossaryPath;
    public String howtoPath;
    public String termsPath;
    public String aboutPath;
    public String welcomePath;
    public String tutorialFile;

    /**
     * Returns welcomePath as stored, with no fallback for null or empty.
     */
    public String getWelcomePath() {
        return welcomePath;
    }

    @Override
    public String toString() {
        // Only the identity and version fields are printed; the flags and paths are left out.
        return "Key[index=" + index + ",name=" + name + ",keyId=" + keyId + ",title=" + title
                + ",version=" + version + ",databaseVersion=" + databaseVersion + "]";
    }
}
