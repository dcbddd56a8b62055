/*
 * Runs the education section. It loads the student's education entries and passes saves, updates
 * and deletes through to the shared base methods, which answer the view by message.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.educationModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordPersenter;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.apply.EducationInfoBean;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class InputEducationInfoPersenter extends InputRecordPersenter<EducationInfoBean, InputEducationInfoView> {

    public InputEducationInfoPersenter(InputEducationInfoInteractor interactor, InputEducationInfoView view) {
        super(interactor, view);
    }

    public void getEducationInfo(String studentId) throws JSONException {
        // On success the page, which may be null, goes to the view; on failure only the message
        // goes.
        interactor.getList(studentId, new HttpCallback<PageInfo<EducationInfoBean>>() {
            @Override
            public void onSuccess(Result<PageInfo<EducationInfoBean>> result) {
                view.getEducationInfoSuccess(result.getData());
            }

            @Override
            public void onError(Result<PageInfo<EducationInfoBean>> result) {
                view.getEducationInfoError(result.getMessage());
            }
        });
    }

    public void saveEducation(JSONObject json) {
        save(json);
    }

    public void updateEducation(JSONObject json) {
        update(json);
    }

    public void delEducation(Map<String, String> params) {
        delete(params);
    }

    public void getEducationList() throws JSONException {
        // Loads the education dictionary for the picker. On failure only a log line is written,
        // and the view hears nothing.
        dict("education", view::getEducationSuccess);
    }
}
