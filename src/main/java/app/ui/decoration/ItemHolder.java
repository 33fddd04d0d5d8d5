/*
 * Minimal RecyclerView view holder that only stores the given item view, adding no fields or
 * binding.
 */
package app.ui.decoration;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Plain RecyclerView view holder.
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }
}
