package app.features.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.features.adapter.callback.HistoryClickCallback;

public class HistoryItemViewHolder extends RecyclerView.ViewHolder {

    public HistoryClickCallback callback;

    public HistoryItemViewHolder(View view) {
        super(view);
        // The callback is read at click time, so it can be set after construction. With none set,
        // clicks do nothing.
        view.setOnClickListener(v -> {
            // Call user callback if any
            HistoryClickCallback callback = this.callback;
            if (callback != null) {
                int position = getAdapterPosition();
                callback.onChildClicked(position, view);
            }
        });
    }
}
