/*
 * Points the shared record request flow of InputRecordInteractor at the four work-record endpoints
 * for listing, inserting, updating and deleting.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.workInfoModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordInteractor;
import com.yz.net.bean.apply.StudentWorkListBean;
import com.yz.net.config.Urls;

public class InputWorkInfoInteractor extends InputRecordInteractor<StudentWorkListBean> {

    public InputWorkInfoInteractor() {
        super(Urls.GET_STUDENT_WORK_LIST, Urls.INSERT_STUDENT_WORK,
                Urls.UPDATE_STUDENT_WORK, Urls.DEL_STUDENT_WORK);
    }
}
