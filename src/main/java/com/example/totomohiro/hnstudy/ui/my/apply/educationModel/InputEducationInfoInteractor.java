/*
 * Points the generic section requests at the student education paths from Urls, in the order the
 * base constructor expects: list, insert, update, delete.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.educationModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordInteractor;
import com.yz.net.bean.apply.EducationInfoBean;
import com.yz.net.config.Urls;

public class InputEducationInfoInteractor extends InputRecordInteractor<EducationInfoBean> {

    public InputEducationInfoInteractor() {
        super(Urls.GET_STUDENT_EDUCATION_LIST, Urls.INSERT_STUDENT_EDUCATION,
                Urls.UPDATE_STUDENT_EDUCATION, Urls.DELETE_STUDENT_EDUCATION);
    }
}
