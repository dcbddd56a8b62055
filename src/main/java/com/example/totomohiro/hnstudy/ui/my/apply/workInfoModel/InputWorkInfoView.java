package com.example.totomohiro.hnstudy.ui.my.apply.workInfoModel;

import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.StudentWorkListBean;

public interface InputWorkInfoView {

    void getWorkInfoSuccess(PageInfo<StudentWorkListBean> data);

    void getWorkInfoError(String message);

    void onSaveSuccess(String message);

    void onSaveError(String message);

    void onUpdateSuccess(String message);

    void onUpdateError(String message);

    void onDeleteSuccess(String message);

    void onDeleteError(String message);

    void onIndustrySuccess(PageInfo<Dict> data);
}
