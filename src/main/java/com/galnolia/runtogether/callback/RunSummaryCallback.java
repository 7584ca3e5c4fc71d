package com.galnolia.runtogether.callback;

import com.galnolia.runtogether.model.RunSummary;

import java.util.List;

/**
 * 负责回调跑步概要列表.
 */

public interface RunSummaryCallback {

    /**
     * 跑步概要列表已加载完毕.
     *
     * @param summaries 跑步概要列表
     */
    void onSummariesLoaded(List<RunSummary> summaries);

    /**
     * 暂无跑步记录.
     */
    void onEmpty();
}
