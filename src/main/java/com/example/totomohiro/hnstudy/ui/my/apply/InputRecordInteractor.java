/*
 * Sends each request of one section to the path its subclass passed in. The list request goes as
 * JSON with paging values and the student id. Save and update post the caller's JSON, and delete
 * posts a form map. Dictionary lookups are handed to InputStudentInfoInteractor.
 */
package com.example.totomohiro.hnstudy.ui.my.apply;

import com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel.InputStudentInfoInteractor;
import com.yz.net.HttpRequest;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Requests of one application section (its subclass gives the paths): list by student, insert,
 * update, delete; and the dictionaries of its pickers.
 */
public class InputRecordInteractor<T> {

    private final String listUrl;
    private final String saveUrl;
    private final String updateUrl;
    private final String deleteUrl;

    protected InputRecordInteractor(String listUrl, String saveUrl, String updateUrl, String deleteUrl) {
        this.listUrl = listUrl;
        this.saveUrl = saveUrl;
        this.updateUrl = updateUrl;
        this.deleteUrl = deleteUrl;
    }

    /**
     * Builds the body {pageNum: 1, pageSize: 0, studentId}. A JSONException while building it
     * propagates to the caller, and no request is sent.
     */
    public void getList(String studentId, HttpCallback<PageInfo<T>> callback) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("pageNum", 1);
        params.put("pageSize", 0);
        params.put("studentId", studentId);
        HttpRequest.getRequest().postJson(listUrl, params, callback);
    }

    public void save(JSONObject json, HttpCallback<String> callback) {
        HttpRequest.getRequest().postJson(saveUrl, json, callback);
    }

    public void update(JSONObject json, HttpCallback<String> callback) {
        HttpRequest.getRequest().postJson(updateUrl, json, callback);
    }

    /**
     * Delete is the only request here sent as a form map rather than JSON.
     */
    public void delete(Map<String, String> params, HttpCallback<String> callback) {
        HttpRequest.getRequest().postMap(deleteUrl, params, callback);
    }

    /**
     * One dictionary (all its entries) by type.
     */
    public void getDict(String dictType, HttpCallback<PageInfo<Dict>> callback) throws JSONException {
        // A new InputStudentInfoInteractor is made for each lookup, so every section reads its
        // dictionaries the same way.
        new InputStudentInfoInteractor().getDict(dictType, callback);
    }
}
