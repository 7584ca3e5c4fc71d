/*
 * Back-button click handler for the ranking screen: every click finishes the RankingActivity given
 * to the constructor.
 */
package com.galnolia.runtogether.view.activity;

import android.view.View;

final class RankingBackClickListener implements View.OnClickListener {
    final RankingActivity activity;

    RankingBackClickListener(RankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
