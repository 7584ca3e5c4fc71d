package com.galnolia.runtogether.callback;

import com.galnolia.runtogether.model.RunRecord;

/**
 * 负责回调跑步路径.
 */
public interface RecordCallback {

    /**
     * 跑步路径已加载完毕.
     *
     * @param record 跑步路径
     */
    void onRecordLoaded(RunRecord record);

}
