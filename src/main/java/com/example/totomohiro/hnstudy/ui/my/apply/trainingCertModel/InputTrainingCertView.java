package com.example.totomohiro.hnstudy.ui.my.apply.trainingCertModel;

import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.TrainingCertListBean;

public interface InputTrainingCertView {

    void getTrainingCertListSuccess(PageInfo<TrainingCertListBean> data);

    void getTrainingCertListError(String message);

    void onSaveSuccess(String message);

    void onSaveError(String message);

    void onUpdateSuccess(String message);

    void onUpdateError(String message);

    void onDeleteSuccess(String message);

    void onDeleteError(String message);
}
