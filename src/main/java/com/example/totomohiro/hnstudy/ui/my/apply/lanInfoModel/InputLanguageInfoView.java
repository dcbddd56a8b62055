package com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel;

import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.LanguageInfoListBean;

public interface InputLanguageInfoView {

    void getLanguageInfoSuccess(PageInfo<LanguageInfoListBean> data);

    void getLanguageInfoError(String message);

    void onSaveSuccess(String message);

    void onSaveError(String message);

    void onUpdateSuccess(String message);

    void onUpdateError(String message);

    void onDeleteSuccess(String message);

    void onDeleteError(String message);

    void onIndustrySuccess(PageInfo<Dict> data);

    void onForeignTestTypSuccess(PageInfo<Dict> data);

    void onLevelSuccess(PageInfo<Dict> data);
}
