/*
 * Tap handler for the developer list: copies only the tapped contributor's mail field to the
 * clipboard, with a "mail copied" message resource.
 */
package com.galnolia.runtogether.view.fragment;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.crash.Contributor;

final class DeveloperMailCopyListener implements RecyclerArrayAdapter.OnItemClickListener {
    final RecyclerArrayAdapter adapter;
    final SettingsFragment fragment;

    DeveloperMailCopyListener(SettingsFragment fragment, RecyclerArrayAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int position) {
        // As in the long-press listener, the raw adapter's item at position must be a Contributor,
        // or this cast throws.
        final Contributor contributor = (Contributor) adapter.getItem(position);
        AppUtils.copyToClipboard(fragment.getActivity(), contributor.mail, R.string.mail_copied);
    }
}
