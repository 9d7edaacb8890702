// Replacement for the LoadMoreWrapper library, which no registry here serves: wraps a
// RecyclerView adapter with a footer that asks for more while load-more is enabled
// (see README, "Stand-ins").
package com.github.nukc.LoadMoreWrapper;

import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreWrapper {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private boolean enabled = true;
    private LoadMoreAdapter.OnLoadMoreListener listener;

    @SuppressWarnings("unchecked")
    private LoadMoreWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
    }

    public static LoadMoreWrapper with(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        return new LoadMoreWrapper(adapter);
    }

    public LoadMoreWrapper setLoadMoreEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public LoadMoreWrapper setListener(LoadMoreAdapter.OnLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Puts the wrapping adapter on the list and returns it.
     */
    public LoadMoreAdapter into(RecyclerView recyclerView) {
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, listener, enabled);
        recyclerView.setAdapter(loadMoreAdapter);
        return loadMoreAdapter;
    }
}
