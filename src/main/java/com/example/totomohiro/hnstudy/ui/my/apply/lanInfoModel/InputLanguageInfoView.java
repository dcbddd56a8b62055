/*
 * Callbacks for the language-record screen: the record page or its error, and one success callback
 * for each dictionary that getLanSelectList loads.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordView;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.LanguageInfoListBean;

public interface InputLanguageInfoView extends InputRecordView {

    void getLanguageInfoSuccess(PageInfo<LanguageInfoListBean> data);

    void getLanguageInfoError(String message);

    void onLanguageTypeSuccess(PageInfo<Dict> data);

    void onForeignTestTypSuccess(PageInfo<Dict> data);

    void onLevelSuccess(PageInfo<Dict> data);
}
