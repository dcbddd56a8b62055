/*
 * Extends no base interface, so every callback the student-info presenter may call is declared
 * here. That covers the record, the dictionary lists, the three area levels, and the save and
 * update outcomes.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel;

import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.city.CityBean;
import com.yz.net.bean.user.Student;

/**
 * What the student-info forms (personal, other, images) are told by InputStudentPersenter.
 */
public interface InputStudentInfoView {

    /**
     * Can receive null, because the presenter forwards the reply's data without checking it.
     */
    void getStudentInfoSuccess(Student data);

    void getStudentInfoError(String msg);

    void getCountrySuccess(PageInfo<Dict> data);

    /**
     * Also called with null when the education query fails; see
     * InputStudentPersenter.getEducation.
     */
    void getEducationSuccess(PageInfo<Dict> data);

    void getWorkingLifeSuccess(PageInfo<Dict> data);

    void getChannelCodeSuccess(PageInfo<Dict> data);

    void getChannelCodeError(String msg);

    void getMajorListSuccess(PageInfo<Dict> data);

    void getMajorListError(String msg);

    void getProvinceSuccess(PageInfo<CityBean> data);

    void getCitySuccess(PageInfo<CityBean> data);

    void getCountySuccess(PageInfo<CityBean> data);

    void onSaveSuccess(String message);

    void onSaveError(String msg);

    void onUpdateSuccess(String message);

    void onUpdateError(String msg);
}
