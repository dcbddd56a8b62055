/*
 * Presenter for the training-certificate form. It loads the list through
 * InputTrainingCertInteractor and reports it to InputTrainingCertView. Save, update and delete are
 * handed to the inherited InputRecordPersenter handlers.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.trainingCertModel;

import com.example.totomohiro.hnstudy.ui.my.apply.InputRecordPersenter;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.apply.TrainingCertListBean;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class InputTrainingCertPersenter extends InputRecordPersenter<TrainingCertListBean, InputTrainingCertView> {

    public InputTrainingCertPersenter(InputTrainingCertInteractor interactor, InputTrainingCertView view) {
        super(interactor, view);
    }

    public void getTrainingCertList(String studentId) throws JSONException {
        interactor.getList(studentId, new HttpCallback<PageInfo<TrainingCertListBean>>() {
            @Override
            public void onSuccess(Result<PageInfo<TrainingCertListBean>> result) {
                // A success reply with null data is reported as an error carrying the server
                // message. The language and work presenters forward null instead.
                if (result.getData() != null) view.getTrainingCertListSuccess(result.getData());
                else view.getTrainingCertListError(result.getMessage());
            }

            @Override
            public void onError(Result<PageInfo<TrainingCertListBean>> result) {
                view.getTrainingCertListError(result.getMessage());
            }
        });
    }

    /**
     * These three wrappers only delegate, so their outcomes arrive through the inherited handling.
     */
    public void saveTrainingCert(JSONObject json) {
        save(json);
    }

    public void updateTrainingCert(JSONObject json) {
        update(json);
    }

    public void deleteTrainingCert(Map<String, String> params) {
        delete(params);
    }
}
