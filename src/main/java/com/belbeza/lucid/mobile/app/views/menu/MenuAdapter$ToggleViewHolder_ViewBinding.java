package com.belbeza.lucid.mobile.app.views.menu;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import c.b.c_2;

import app.resources.Id;

public class MenuAdapter$ToggleViewHolder_ViewBinding implements Unbinder {

    public MenuAdapter$ToggleViewHolder_ViewBinding(MenuAdapter.ToggleViewHolder target, View source) {
        target.textView1 = c_2.d(source, Id.text_view_1, "field 'textView1'", TextView.class);
        target.textView2 = c_2.d(source, Id.text_view_2, "field 'textView2'", TextView.class);
        target.toggle = c_2.d(source, Id.toggle, "field 'toggle'", SwitchCompat.class);
    }

    /**
     * Left empty, so the fields keep their views after unbind.
     */
    @Override
    public void unbind() {
    }
}
