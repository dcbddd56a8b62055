package com.example.totomohiro.hnstudy.ui.my.apply.workInfoModel;

import com.yz.base.util.KLog;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.apply.StudentWorkListBean;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class InputWorkInfoPersenter {

    private final InputWorkInfoInteractor interactor;
    private final InputWorkInfoView view;

    public InputWorkInfoPersenter(InputWorkInfoInteractor interactor, InputWorkInfoView view) {
        this.interactor = interactor;
        this.view = view;
    }

    public void getWorkInfo(String studentId) throws JSONException {
        interactor.getList(studentId, new HttpCallback<PageInfo<StudentWorkListBean>>() {
            @Override
            public void onSuccess(Result<PageInfo<StudentWorkListBean>> result) {
                view.getWorkInfoSuccess(result.getData());
            }

            @Override
            public void onError(Result<PageInfo<StudentWorkListBean>> result) {
                view.getWorkInfoError(result.getMessage());
            }
        });
    }

    public void onSaveWork(JSONObject json) {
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

    public void onUpdateWork(JSONObject json) {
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

    public void onDelWork(Map<String, String> params) {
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

    public void getInputWorkInfo() throws JSONException {
        interactor.getDict("industry", new HttpCallback<PageInfo<Dict>>() {
            // A dictionary that fails to load leaves its picker empty; the failure is logged.
            @Override
            public void onError(Result<PageInfo<Dict>> result) {
                KLog.eLog(result.getMessage());
            }

            @Override
            public void onSuccess(Result<PageInfo<Dict>> result) {
                view.onIndustrySuccess(result.getData());
            }
        });
    }
}
