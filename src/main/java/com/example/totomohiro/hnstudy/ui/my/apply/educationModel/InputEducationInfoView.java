package com.example.totomohiro.hnstudy.ui.my.apply.educationModel;

import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.EducationInfoBean;

public interface InputEducationInfoView {

    void getEducationInfoSuccess(PageInfo<EducationInfoBean> data);

    void getEducationInfoError(String message);

    void onSaveSuccess(String message);

    void onSaveError(String message);

    void onUpdateSuccess(String message);

    void onUpdateError(String message);

    void onDeleteSuccess(String message);

    void onDeleteError(String message);

    void getEducationSuccess(PageInfo<Dict> data);
}
