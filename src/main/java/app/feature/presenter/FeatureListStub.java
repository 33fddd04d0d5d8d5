/*
 * Declares an empty class with no fields or methods.
 */
package app.feature.presenter;

public class FeatureListStub
{
}
