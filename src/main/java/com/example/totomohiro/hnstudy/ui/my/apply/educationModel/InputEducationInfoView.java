/*
 * Adds the education list answers and the education dictionary answer to the shared write
 * callbacks. A dictionary failure has no callback here.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.educationModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordView;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.EducationInfoBean;

public interface InputEducationInfoView extends InputRecordView {

    void getEducationInfoSuccess(PageInfo<EducationInfoBean> data);

    void getEducationInfoError(String message);

    void getEducationSuccess(PageInfo<Dict> data);
}
