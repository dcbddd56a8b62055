/*
 * Runs the honor section. It loads the student's honor entries into the view and forwards saves,
 * updates and deletes to the shared base methods. Unlike the education section, it loads no
 * dictionary.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.honorInfoModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordPersenter;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.apply.HonorInfoListBean;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class InputHonorInfoPersenter extends InputRecordPersenter<HonorInfoListBean, InputHonorInfoView> {

    public InputHonorInfoPersenter(InputHonorInfoInteractor interactor, InputHonorInfoView view) {
        super(interactor, view);
    }

    /**
     * The JSONException comes from building the request body in getList and is thrown before
     * anything is sent. Otherwise the view gets the page or the error message.
     */
    public void getHonorInfo(String studentId) throws JSONException {
        interactor.getList(studentId, new HttpCallback<PageInfo<HonorInfoListBean>>() {
            @Override
            public void onSuccess(Result<PageInfo<HonorInfoListBean>> result) {
                view.getHonorInfoSuccess(result.getData());
            }

            @Override
            public void onError(Result<PageInfo<HonorInfoListBean>> result) {
                view.getHonorInfoError(result.getMessage());
            }
        });
    }

    public void saveHonorInfo(JSONObject json) {
        save(json);
    }

    public void updateHonorInfo(JSONObject json) {
        update(json);
    }

    public void delHonorInfo(Map<String, String> params) {
        delete(params);
    }
}
