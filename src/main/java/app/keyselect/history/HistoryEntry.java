/*
 * Plain value for one recorded step, with a two-argument constructor for steps without a value and
 * a copy constructor.
 */
package app.keyselect.history;

/**
 * One step of a {@link History}. type: 1 state selected, 2 state unselected, 3 feature selected
 * (value = the numeric input text), 4 feature unselected; id: the state or feature id.
 */
public class HistoryEntry {

    public byte type;
    public int id;
    public String value;

    public HistoryEntry(byte type, int id) {
        this(type, id, null);
    }

    public HistoryEntry(byte type, int id, String value) {
        this.type = type;
        this.id = id;
        this.value = value;
    }

    /**
     * Copies all three fields; value is a String, so the copy shares nothing mutable.
     */
    public HistoryEntry(HistoryEntry other) {
        this(other.type, other.id, other.value);
    }
}
