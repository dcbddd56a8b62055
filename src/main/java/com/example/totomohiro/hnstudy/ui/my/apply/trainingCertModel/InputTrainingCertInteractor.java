/*
 * Points the shared record request flow of InputRecordInteractor at the four training-certificate
 * endpoints for listing, inserting, updating and deleting.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.trainingCertModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordInteractor;
import com.yz.net.bean.apply.TrainingCertListBean;
import com.yz.net.config.Urls;

public class InputTrainingCertInteractor extends InputRecordInteractor<TrainingCertListBean> {

    public InputTrainingCertInteractor() {
        super(Urls.LIST_STUDENT_TRAINING, Urls.INSERT_STUDENT_TRAINING,
                Urls.UPDATE_STUDENT_TRAINING, Urls.DEL_STUDENT_TRAINING);
    }
}
