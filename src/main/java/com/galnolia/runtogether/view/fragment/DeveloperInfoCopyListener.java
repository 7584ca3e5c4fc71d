/*
 * Long-press handler for the developer list: copies the pressed contributor's full toString text
 * to the clipboard, with an "information copied" message resource.
 */
package com.galnolia.runtogether.view.fragment;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.crash.Contributor;

final class DeveloperInfoCopyListener implements RecyclerArrayAdapter.OnItemLongClickListener {
    final SettingsFragment fragment;
    final RecyclerArrayAdapter adapter;

    DeveloperInfoCopyListener(SettingsFragment fragment, RecyclerArrayAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(int position) {
        // The cast assumes the adapter holds Contributor items, as DeveloperAdapter does.
        final Contributor contributor = (Contributor) adapter.getItem(position);
        AppUtils.copyToClipboard(fragment.getActivity(),
                contributor.toString(), R.string.information_copied);
        // Returning true marks the long press as consumed.
        return true;
    }
}
