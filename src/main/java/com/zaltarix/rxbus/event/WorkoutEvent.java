/*
 * Carries a RecordUploader upload result next to an UPDATE_RECORD_LIST code.
 */
package com.zaltarix.rxbus.event;

import workout3.RecordUploader;

public class WorkoutEvent extends RxEvent {
    /**
     * 上传成功，更新纪录
     */
    public static final int UPDATE_RECORD_LIST = 200;

    public RecordUploader.UploadResult data;

}
