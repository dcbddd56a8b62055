/*
 * Callbacks for the work-record screen: the records page or its error, and the industry dictionary
 * that getIndustryList loads.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.workInfoModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordView;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.StudentWorkListBean;

public interface InputWorkInfoView extends InputRecordView {

    void getWorkInfoSuccess(PageInfo<StudentWorkListBean> data);

    void getWorkInfoError(String message);

    void onIndustrySuccess(PageInfo<Dict> data);
}
