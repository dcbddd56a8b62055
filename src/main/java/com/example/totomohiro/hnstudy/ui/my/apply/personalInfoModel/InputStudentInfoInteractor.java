/*
 * Sends every request of the student-info forms through HttpRequest.getRequest() and passes each
 * reply untouched to the caller's HttpCallback. The record is fetched with a GET that has no
 * parameters. Dictionaries and areas are paged POST queries whose JSON bodies are built here. Save
 * and update post the caller's JSON exactly as given, while bind builds a fresh body from four of
 * its fields. The class holds no state, so its methods can be called in any order.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel;

import com.yz.net.HttpRequest;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.city.CityBean;
import com.yz.net.bean.user.Student;
import com.yz.net.callback.HttpCallback;
import com.yz.net.config.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the student-info forms: the record itself, its dictionaries and the area lists.
 */
public class InputStudentInfoInteractor {

    public void getStudentInfo(HttpCallback<Student> callback) {
        HttpRequest.getRequest().get(Urls.STUDENT_INFO, null, callback);
    }

    /**
     * One dictionary (all its entries) by type.
     */
    public void getDict(String dictType, HttpCallback<PageInfo<Dict>> callback) throws JSONException {
        // Dictionary and area queries share the same paging values, page 1 with pageSize 0. Only
        // the filter key differs: dictType here, parentId in getArea.
        JSONObject params = new JSONObject();
        params.put("pageNum", 1);
        params.put("pageSize", 0);
        params.put("dictType", dictType);
        HttpRequest.getRequest().postJson(Urls.DICT_LIST, params, callback);
    }

    /**
     * Areas under parentId; an empty parentId gives the provinces.
     */
    public void getArea(String parentId, HttpCallback<PageInfo<CityBean>> callback) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("pageNum", 1);
        params.put("pageSize", 0);
        params.put("parentId", parentId);
        HttpRequest.getRequest().postJson(Urls.CITYLIST, params, callback);
    }

    /**
     * Save and update build nothing, so unlike the other posts they cannot throw JSONException.
     * They differ only in the endpoint.
     */
    public void saveStudentInfo(JSONObject json, HttpCallback<String> callback) {
        HttpRequest.getRequest().postJson(Urls.INSERT_STUDENT_INFO, json, callback);
    }

    public void updateStudentInfo(JSONObject json, HttpCallback<String> callback) {
        HttpRequest.getRequest().postJson(Urls.UPDATE_STUDENT_INFO, json, callback);
    }

    /**
     * Binds the logged-in account to the student record found by its number.
     */
    public void bindStudent(JSONObject json, HttpCallback<String> callback) throws JSONException {
        // Only these four fields are sent. Other keys in json are dropped. optString returns an
        // empty string for an absent key, so missing fields are sent as "" instead of failing.
        JSONObject params = new JSONObject();
        params.put("studentNo", json.optString("studentNo"));
        params.put("mobile", json.optString("mobile"));
        params.put("idCard", json.optString("idCard"));
        params.put("studentName", json.optString("studentName"));
        HttpRequest.getRequest().postJson(Urls.BINDCLASS, params, callback);
    }
}
