/*
 * Mutable record of a session: its ordered steps plus timestamp, name and version fields. add
 * appends, so a replay sees the steps in the order they were added.
 */
package app.keyselect.history;

import java.util.ArrayList;
import java.util.List;

/**
 * The selections of a session in the order they were made; saved as JSON (snake_case) and
 * replayed by KeySelector.replayHistory. version -1: made by this key version (never old).
 */
public class History {

    public List<HistoryEntry> entries = new ArrayList<>();
    public long timestamp;
    public String name;
    public int version = -1;

    public void add(HistoryEntry entry) {
        entries.add(entry);
    }
}
