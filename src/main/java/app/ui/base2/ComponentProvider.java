package app.ui.base2;

/**
 * Exposes a component (for example a fragment's scroll state) through getComponent to code that
 * holds only this interface.
 */
public interface ComponentProvider<T> {

    T getComponent();

}
