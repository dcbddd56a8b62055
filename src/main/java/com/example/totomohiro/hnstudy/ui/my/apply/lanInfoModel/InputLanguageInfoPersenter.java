/*
 * Presenter for the language-record form. It sends requests through InputLanguageInfoInteractor
 * and routes the answers to InputLanguageInfoView. Only the list reply is handled here. Save,
 * update and delete go to the shared InputRecordPersenter logic, and the three form dictionaries
 * go through its dict helper, with view method references as the targets.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordPersenter;
import com.yz.base.util.KLog;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.apply.LanguageInfoListBean;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class InputLanguageInfoPersenter extends InputRecordPersenter<LanguageInfoListBean, InputLanguageInfoView> {

    public InputLanguageInfoPersenter(InputLanguageInfoInteractor interactor, InputLanguageInfoView view) {
        super(interactor, view);
    }

    /**
     * A JSONException from building the request reaches the caller. The reply's data is forwarded
     * unchecked, so the view can receive null.
     */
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

    /**
     * Save, update and delete delegate to the inherited handlers, so their outcomes follow
     * InputRecordPersenter's handling, not anything defined here.
     */
    public void saveLanguageInfo(JSONObject json) {
        save(json);
    }

    public void updateLanguageInfo(JSONObject json) {
        update(json);
    }

    public void delLanguageInfo(Map<String, String> params) {
        delete(params);
    }

    /**
     * Loads the three dictionaries of the language form: language types, exam subjects, levels.
     * Each failure is logged; a dictionary that cannot be built is logged as well.
     */
    public void getLanSelectList() {
        // The three requests start in order inside one try block. If building the first one
        // throws, the later dictionaries are never requested.
        try {
            dict("language_type", view::onLanguageTypeSuccess);
            dict("foreign_test_type", view::onForeignTestTypSuccess);
            dict("language_level", view::onLevelSuccess);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }
}
