/*
 * Callbacks the honor-record list request uses to report either one page of records or the error
 * message, in addition to the shared record callbacks it inherits.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.honorInfoModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordView;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.HonorInfoListBean;

public interface InputHonorInfoView extends InputRecordView {

    void getHonorInfoSuccess(PageInfo<HonorInfoListBean> data);

    void getHonorInfoError(String message);
}
