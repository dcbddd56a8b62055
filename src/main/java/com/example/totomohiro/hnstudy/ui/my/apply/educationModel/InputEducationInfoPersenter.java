package com.example.totomohiro.hnstudy.ui.my.apply.educationModel;

import com.yz.base.util.KLog;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.apply.EducationInfoBean;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class InputEducationInfoPersenter {

    private final InputEducationInfoInteractor interactor;
    private final InputEducationInfoView view;

    public InputEducationInfoPersenter(InputEducationInfoInteractor interactor, InputEducationInfoView view) {
        this.interactor = interactor;
        this.view = view;
    }

    public void getEducationInfo(String studentId) throws JSONException {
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
        interactor.save(json, new HttpCallback<String>() {
            @Override
            public void onSuccess(Result<String> result) {
                view.onSaveSuccess(result.getMessage());
            }

            @Override
            public void onError(Result<String> result) {
                view.onSaveError(result.getMessage());
            }
        });
    }

    public void updateEducation(JSONObject json) {
        interactor.update(json, new HttpCallback<String>() {
            @Override
            public void onSuccess(Result<String> result) {
                view.onUpdateSuccess(result.getMessage());
            }

            @Override
            public void onError(Result<String> result) {
                view.onUpdateError(result.getMessage());
            }
        });
    }

    public void delEducation(Map<String, String> params) {
        interactor.delete(params, new HttpCallback<String>() {
            @Override
            public void onSuccess(Result<String> result) {
                view.onDeleteSuccess(result.getMessage());
            }

            @Override
            public void onError(Result<String> result) {
                view.onDeleteError(result.getMessage());
            }
        });
    }

    public void getEducationList() throws JSONException {
        interactor.getDict("education", new HttpCallback<PageInfo<Dict>>() {
            // A dictionary that fails to load leaves its picker empty; the failure is logged.
            @Override
            public void onError(Result<PageInfo<Dict>> result) {
                KLog.eLog(result.getMessage());
            }

            @Override
            public void onSuccess(Result<PageInfo<Dict>> result) {
                view.getEducationSuccess(result.getData());
            }
        });
    }
}
