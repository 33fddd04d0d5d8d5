/*
 * Turns a click on whatever view it is attached to into a click on the holder's itemView, so the
 * row's own click listener handles it.
 */
package app.features.adapter;

import android.view.View;

import com.belbeza.lucid.mobile.app.views.features.adapter.FeaturesAdapter;

public final class HistoryClickListener implements View.OnClickListener {
    public final FeaturesAdapter.HistoryViewHolder holder;

    public HistoryClickListener(FeaturesAdapter.HistoryViewHolder holder) {
        this.holder = holder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.holder.itemView.performClick();
    }
}
