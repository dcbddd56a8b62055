/*
 * Presenter for the student-info forms. Each public method starts one request through
 * InputStudentInfoInteractor and forwards the reply to InputStudentInfoView. Its only state is the
 * two final references, so requests run independently and replies can arrive in any order. The
 * province, city and county lists share one callback class that picks the view method by a level
 * number. Error handling differs per request: some errors reach the view, some are turned into an
 * empty answer, and others are only logged.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel;

import com.yz.base.util.KLog;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.city.CityBean;
import com.yz.net.bean.user.Student;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the student-info forms: loads the record, dictionaries and areas, saves or updates.
 */
public class InputStudentPersenter {

    private final InputStudentInfoInteractor interactor;
    private final InputStudentInfoView view;

    public InputStudentPersenter(InputStudentInfoInteractor interactor, InputStudentInfoView view) {
        this.interactor = interactor;
        this.view = view;
    }

    /**
     * Success forwards the data unchecked, null included; failure passes only the server message
     * to the view.
     */
    public void getStudentInfo() {
        interactor.getStudentInfo(new HttpCallback<Student>() {
            @Override
            public void onSuccess(Result<Student> result) {
                view.getStudentInfoSuccess(result.getData());
            }

            @Override
            public void onError(Result<Student> result) {
                view.getStudentInfoError(result.getMessage());
            }
        });
    }

    public void getCountry() throws JSONException {
        interactor.getDict("country", new HttpCallback<PageInfo<Dict>>() {
            @Override
            public void onSuccess(Result<PageInfo<Dict>> result) {
                view.getCountrySuccess(result.getData());
            }

            @Override
            public void onError(Result<PageInfo<Dict>> result) {
                // Failures of the country, working-life and area queries are only logged. The view
                // gets no call and keeps whatever it last showed.
                KLog.eLog(result.getMessage());
            }
        });
    }

    /**
     * The form loads the record only after this answer, so a failure is passed on as an empty
     * dictionary.
     */
    public void getEducation() throws JSONException {
        interactor.getDict("education", new HttpCallback<PageInfo<Dict>>() {
            @Override
            public void onSuccess(Result<PageInfo<Dict>> result) {
                view.getEducationSuccess(result.getData());
            }

            @Override
            public void onError(Result<PageInfo<Dict>> result) {
                view.getEducationSuccess(null);
            }
        });
    }

    public void getWorkingLife() throws JSONException {
        interactor.getDict("working_life", new HttpCallback<PageInfo<Dict>>() {
            @Override
            public void onSuccess(Result<PageInfo<Dict>> result) {
                view.getWorkingLifeSuccess(result.getData());
            }

            @Override
            public void onError(Result<PageInfo<Dict>> result) {
                KLog.eLog(result.getMessage());
            }
        });
    }

    /**
     * Unlike the other dictionaries, a channel-code failure reaches the view with its message.
     */
    public void getChannelCode() throws JSONException {
        interactor.getDict("channel_code", new HttpCallback<PageInfo<Dict>>() {
            @Override
            public void onSuccess(Result<PageInfo<Dict>> result) {
                view.getChannelCodeSuccess(result.getData());
            }

            @Override
            public void onError(Result<PageInfo<Dict>> result) {
                view.getChannelCodeError(result.getMessage());
            }
        });
    }

    /**
     * An empty parentId asks for the top level. Level 0 routes the reply to getProvinceSuccess.
     */
    public void getProvince() throws JSONException {
        interactor.getArea("", new AreaCallback(0));
    }

    /**
     * areaId is the id of the chosen parent area. For a city query it is a province id, and level
     * 1 routes the children to getCitySuccess.
     */
    public void getCity(String areaId) throws JSONException {
        interactor.getArea(areaId, new AreaCallback(1));
    }

    public void getCounty(String areaId) throws JSONException {
        interactor.getArea(areaId, new AreaCallback(2));
    }

    /**
     * Update and save pass the server message, not data, to the view, so the form learns only the
     * outcome text.
     */
    public void updateStudentInfo(JSONObject json) {
        interactor.updateStudentInfo(json, new HttpCallback<String>() {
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

    public void saveStudentInfo(JSONObject json) {
        interactor.saveStudentInfo(json, new HttpCallback<String>() {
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

    /**
     * Both outcomes are only logged. InputStudentInfoView has no bind callback, so nothing reaches
     * the view either way.
     */
    public void bindStudent(JSONObject json) throws JSONException {
        interactor.bindStudent(json, new HttpCallback<String>() {
            @Override
            public void onSuccess(Result<String> result) {
                KLog.eLog("bindStudent: " + result.getMessage());
            }

            @Override
            public void onError(Result<String> result) {
                KLog.eLog("bindStudent: " + result.getMessage());
            }
        });
    }

    /**
     * Routes an area list to the province (0), city (1) or county (2) callback.
     */
    private class AreaCallback extends HttpCallback<PageInfo<CityBean>> {
        /**
         * Fixed at construction, so each instance belongs to exactly one area request.
         */
        private final int level;

        AreaCallback(int level) {
            this.level = level;
        }

        @Override
        public void onSuccess(Result<PageInfo<CityBean>> result) {
            // Example: getCounty creates AreaCallback(2). Since 2 is neither 0 nor 1, the else
            // branch calls getCountySuccess. Any other level would land there too.
            if (level == 0) view.getProvinceSuccess(result.getData());
            else if (level == 1) view.getCitySuccess(result.getData());
            else view.getCountySuccess(result.getData());
        }

        @Override
        public void onError(Result<PageInfo<CityBean>> result) {
            KLog.eLog(result.getMessage());
        }
    }
}
