package app.subsets.ui;

/**
 * Subsets Mvp Presenter interface
 */
public interface SubsetsCallbacks {
}
