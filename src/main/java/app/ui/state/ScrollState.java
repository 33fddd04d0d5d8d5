/*
 * Immutable holder of a page's horizontal and vertical scroll offsets, exposed both as public
 * final fields and through getters that box them to Integer.
 */
package app.ui.state;

/**
 * The scroll offsets of a page at the time it was asked.
 */
public class ScrollState {

    public final int scrollX;
    public final int scrollY;

    public ScrollState(int scrollX, int scrollY) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    public Integer getScrollX() {
        return scrollX;
    }

    public Integer getScrollY() {
        return scrollY;
    }
}
