/*
 * Array adapter for the developer list in SettingsFragment's dialog: each row inflates
 * item_developer and is wrapped in the fragment's DeveloperViewHolder, which fills in the name and
 * mail.
 */
package com.galnolia.runtogether.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.crash.Contributor;

final class DeveloperAdapter extends RecyclerArrayAdapter<Contributor> {
    final SettingsFragment fragment;

    DeveloperAdapter(SettingsFragment fragment, Context context, Contributor[] objects) {
        super(context, objects);
        this.fragment = fragment;
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(this.context)
                .inflate(R.layout.item_developer, parent, false);
        // DeveloperViewHolder is a non-static inner class, so it needs an enclosing
        // SettingsFragment, which the fragment.new syntax provides.
        return fragment.new DeveloperViewHolder(view);
    }
}
