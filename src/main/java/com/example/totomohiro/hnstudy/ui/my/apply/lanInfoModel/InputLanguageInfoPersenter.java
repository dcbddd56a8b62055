package com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel;

import com.yz.base.util.KLog;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.apply.LanguageInfoListBean;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class InputLanguageInfoPersenter {

    private final InputLanguageInfoInteractor interactor;
    private final InputLanguageInfoView view;

    public InputLanguageInfoPersenter(InputLanguageInfoInteractor interactor, InputLanguageInfoView view) {
        this.interactor = interactor;
        this.view = view;
    }

    public void getLanguageInfo(String studentId) throws JSONException {
        interactor.getList(studentId, new HttpCallback<PageInfo<LanguageInfoListBean>>() {
            @Override
            public void onSuccess(Result<PageInfo<LanguageInfoListBean>> result) {
                view.getLanguageInfoSuccess(result.getData());
            }

            @Override
            public void onError(Result<PageInfo<LanguageInfoListBean>> result) {
                view.getLanguageInfoError(result.getMessage());
            }
        });
    }

    public void saveLanguageInfo(JSONObject json) {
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

    public void updateLanguageInfo(JSONObject json) {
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

    public void delLanguageInfo(Map<String, String> params) {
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

    /**
     * Loads the three dictionaries of the language form: language types, exam subjects, levels.
     * Each failure is logged; a dictionary that cannot be built is logged as well.
     */
    public void getLanSelectList() {
        try {
            interactor.getDict("language_type", new HttpCallback<PageInfo<Dict>>() {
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
            interactor.getDict("foreign_test_type", new HttpCallback<PageInfo<Dict>>() {
            // A dictionary that fails to load leaves its picker empty; the failure is logged.
            @Override
            public void onError(Result<PageInfo<Dict>> result) {
                KLog.eLog(result.getMessage());
            }

                @Override
                public void onSuccess(Result<PageInfo<Dict>> result) {
                    view.onForeignTestTypSuccess(result.getData());
                }
            });
            interactor.getDict("language_level", new HttpCallback<PageInfo<Dict>>() {
            // A dictionary that fails to load leaves its picker empty; the failure is logged.
            @Override
            public void onError(Result<PageInfo<Dict>> result) {
                KLog.eLog(result.getMessage());
            }

                @Override
                public void onSuccess(Result<PageInfo<Dict>> result) {
                    view.onLevelSuccess(result.getData());
                }
            });
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

}
