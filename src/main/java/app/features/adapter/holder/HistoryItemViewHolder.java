package app.features.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.lucid.mobile.app.views.features.adapter.FeaturesAdapter;

import app.features.adapter.callback.HistoryClickCallback;

public class HistoryItemViewHolder extends RecyclerView.ViewHolder {

    public HistoryClickCallback callback;

    public HistoryItemViewHolder(View view) {
        super(view);
        // The callback is read at click time, so it can be set after construction. With none set,
        // clicks do nothing. It must be a FeaturesAdapter.
        view.setOnClickListener(v -> {
            // Call user callback if any
            HistoryClickCallback callback = this.callback;
            if (callback != null) {
                int position = getAdapterPosition();
                ((FeaturesAdapter) callback).onChildClicked(position, view);
            }
        });
    }
}
