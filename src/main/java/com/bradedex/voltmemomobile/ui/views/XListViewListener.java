package com.bradedex.voltmemomobile.ui.views;

/**
 * Callbacks of {@link XListView}: a pull down at the top asks for a refresh, a pull up at the
 * bottom (when enabled) asks for more items.
 */
public interface XListViewListener {
    void onRefresh();

    void onLoadMore();
}
