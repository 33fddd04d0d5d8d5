/*
 * Holds the parsed keys in list order and looks one up by its index field.
 */
package app.keyselect.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of assets/keys.xml.
 */
public class KeyList {

    public List<Key> keys = new ArrayList<>();

    /** The key with this index, or the first key when none has it. */
    public Key getKey(int index) {
        for (Key key : keys) {
            if (key.index == index) {
                return key;
            }
        }
        // Example: with indexes 1 and 2, asking for 5 returns the first listed key. The result is
        // null only when the list is empty.
        return keys.isEmpty() ? null : keys.get(0);
    }

    /**
     * The argument is matched against index, exactly as in getKey.
     */
    public Key getKeyById(int id) {
        return getKey(id);
    }

    @Override
    public String toString() {
        return "KeyList" + keys;
    }
}
