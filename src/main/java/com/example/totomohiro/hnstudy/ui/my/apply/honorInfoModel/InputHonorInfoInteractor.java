/*
 * Points the generic section requests at the student honor paths from Urls, in the order the base
 * constructor expects: list, insert, update, delete.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.honorInfoModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordInteractor;
import com.yz.net.bean.apply.HonorInfoListBean;
import com.yz.net.config.Urls;

public class InputHonorInfoInteractor extends InputRecordInteractor<HonorInfoListBean> {

    public InputHonorInfoInteractor() {
        super(Urls.GET_STUDENT_HONOR_LIST, Urls.INSERT_STUDENT_HONOR,
                Urls.UPDATE_STUDENT_HONOR, Urls.DEL_STUDENT_HONOR);
    }
}
