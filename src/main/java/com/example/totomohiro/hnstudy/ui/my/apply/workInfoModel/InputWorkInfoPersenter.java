/*
 * Presenter for the work-record form. It loads the records through InputWorkInfoInteractor and
 * forwards them to InputWorkInfoView. Save, update and delete go to the inherited
 * InputRecordPersenter handlers, and the industry dictionary goes through the shared dict helper.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.workInfoModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordPersenter;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.apply.StudentWorkListBean;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class InputWorkInfoPersenter extends InputRecordPersenter<StudentWorkListBean, InputWorkInfoView> {

    public InputWorkInfoPersenter(InputWorkInfoInteractor interactor, InputWorkInfoView view) {
        super(interactor, view);
    }

    public void getWorkInfo(String studentId) throws JSONException {
        interactor.getList(studentId, new HttpCallback<PageInfo<StudentWorkListBean>>() {
            @Override
            public void onSuccess(Result<PageInfo<StudentWorkListBean>> result) {
                // Data is forwarded unchecked, so the view can receive null.
                view.getWorkInfoSuccess(result.getData());
            }

            @Override
            public void onError(Result<PageInfo<StudentWorkListBean>> result) {
                view.getWorkInfoError(result.getMessage());
            }
        });
    }

    public void onSaveWork(JSONObject json) {
        save(json);
    }

    public void onUpdateWork(JSONObject json) {
        update(json);
    }

    public void onDelWork(Map<String, String> params) {
        delete(params);
    }

    /**
     * Unlike getLanSelectList, this method does not catch the JSONException; it propagates to the
     * caller.
     */
    public void getIndustryList() throws JSONException {
        dict("industry", view::onIndustrySuccess);
    }
}
