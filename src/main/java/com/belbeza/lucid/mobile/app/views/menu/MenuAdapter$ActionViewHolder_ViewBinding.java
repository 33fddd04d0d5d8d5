package com.belbeza.lucid.mobile.app.views.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import c.b.c_2;

import app.resources.Id;

public class MenuAdapter$ActionViewHolder_ViewBinding implements Unbinder {

    public MenuAdapter$ActionViewHolder_ViewBinding(MenuAdapter.ActionViewHolder target, View source) {
        target.textView1 = c_2.d(source, Id.text_view_1, "field 'textView1'", TextView.class);
        target.textView2 = c_2.d(source, Id.text_view_2, "field 'textView2'", TextView.class);
        target.imageView = c_2.d(source, Id.image_view, "field 'imageView'", ImageView.class);
    }

    /**
     * Left empty, so the fields keep their views after unbind.
     */
    @Override
    public void unbind() {
    }
}
