/*
 * Declares no members; FactSheetEntityPresenter implements it only as a type marker.
 */
package app.factsheet;

public interface FactSheetContract {

}
