// Replacement for the LoadMoreWrapper library, which no registry here serves: the wrapping
// adapter. Its last row, while load-more is enabled, is a footer; showing it asks the listener
// for more (see README, "Stand-ins").
package com.github.nukc.LoadMoreWrapper;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final OnLoadMoreListener listener;
    private final Enabled enabled;

    public interface OnLoadMoreListener {
        void onLoadMore(Enabled enabled);
    }

    /**
     * Handed to the listener, so that it can switch load-more off.
     */
    public class Enabled {
        private boolean loadMoreEnabled;

        Enabled(boolean loadMoreEnabled) {
            this.loadMoreEnabled = loadMoreEnabled;
        }

        public void setLoadMoreEnabled(boolean enabled) {
            if (loadMoreEnabled == enabled) return;
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    LoadMoreAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, OnLoadMoreListener listener, boolean enabled) {
        this.adapter = adapter;
        this.listener = listener;
        this.enabled = new Enabled(enabled);
        // Any change of the wrapped adapter shows through.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.enabled.setLoadMoreEnabled(enabled);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (enabled.loadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer is always a bare ProgressBar in this stub, while the LoadMoreWrapper
            // library also lets the caller set its own footer view and shows no-more and
            // load-failed views.
            return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            adapter.onBindViewHolder(holder, position);
        } else if (listener != null) {
            // Asked after the layout pass, since the listener may change the list.
            holder.itemView.post(() -> {
                if (enabled.loadMoreEnabled) listener.onLoadMore(enabled);
            });
        }
    }
}
