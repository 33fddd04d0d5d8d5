/*
 * Empty subclass of FeatureListStub that adds no members of its own.
 */
package com.belbeza.lucid.mobile.app.views.features.selections;

import app.feature.presenter.FeatureListStub;

public class SelectionsAdapter$InputViewHolder extends FeatureListStub {
}
