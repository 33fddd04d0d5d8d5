package app.ui.base2;

import app.keys.mobile.player.ui.di.component.UiComponent;

/**
 * Exposes a UiComponent through getComponent to code that holds only this interface.
 */
public interface ComponentProvider {

    UiComponent getComponent();

}
