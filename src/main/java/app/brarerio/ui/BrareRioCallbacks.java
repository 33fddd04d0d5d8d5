package app.brarerio.ui;

/**
 * Why Discarded Mvp Presenter interface
 */
public interface BrareRioCallbacks {
}
