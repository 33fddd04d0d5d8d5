package app.features.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belbeza.lucid.mobile.app.views.features.adapter.FeaturesAdapter;

import app.features.adapter.callback.GroupingClickCallback;

public abstract class GroupingItemViewHolder extends RecyclerView.ViewHolder {

    public GroupingClickCallback callback;

    public GroupingItemViewHolder(View view) {
        super(view);

        // The callback is read at click time, so it can be set after construction. With none set,
        // clicks do nothing. It must be a FeaturesAdapter.
        view.setOnClickListener(v -> {
            // Call user callback if any
            GroupingClickCallback callback = this.callback;
            if (callback != null) {
                int position = getAdapterPosition();
                ((FeaturesAdapter) callback).onGroupClicked(position, view);
            }
        });
    }
}
