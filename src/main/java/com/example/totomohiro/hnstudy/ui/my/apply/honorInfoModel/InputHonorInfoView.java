package com.example.totomohiro.hnstudy.ui.my.apply.honorInfoModel;

import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.HonorInfoListBean;

public interface InputHonorInfoView {

    void getHonorInfoSuccess(PageInfo<HonorInfoListBean> data);

    void getHonorInfoError(String message);

    void onSaveSuccess(String message);

    void onSaveError(String message);

    void onUpdateSuccess(String message);

    void onUpdateError(String message);

    void onDeleteSuccess(String message);

    void onDeleteError(String message);
}
