/*
 * Finds the required floating action button in the source view and assigns it to the activity's
 * mFab field. Unbinding does nothing.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.resources.Id;

public class EntityActivity_ViewBinding implements Unbinder 
{
	public EntityActivity_ViewBinding(EntityActivity activity, View source) 
	{
		activity.mFab = Utils.findRequiredViewAsType(source, Id.fab, "field 'mFab'", FloatingActionButton.class);
	}

	@Override
	public void unbind()
	{
	}
}
