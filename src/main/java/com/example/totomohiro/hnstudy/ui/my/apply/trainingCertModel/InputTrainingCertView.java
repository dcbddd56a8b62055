/*
 * Callbacks for the training-certificate list: a non-null page on success, or a message. The
 * presenter also uses the message path when a successful reply has no data.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.trainingCertModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordView;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.TrainingCertListBean;

public interface InputTrainingCertView extends InputRecordView {

    void getTrainingCertListSuccess(PageInfo<TrainingCertListBean> data);

    void getTrainingCertListError(String message);
}
