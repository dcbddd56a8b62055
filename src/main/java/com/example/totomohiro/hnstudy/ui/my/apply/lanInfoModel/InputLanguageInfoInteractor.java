package com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel;

import com.yz.net.HttpRequest;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.LanguageInfoListBean;
import com.yz.net.callback.HttpCallback;
import com.yz.net.config.Urls;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Requests of this application section: list by student, insert, update, delete.
 */
public class InputLanguageInfoInteractor {

    public void getList(String studentId, HttpCallback<PageInfo<LanguageInfoListBean>> callback) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("pageNum", 1);
        params.put("pageSize", 0);
        params.put("studentId", studentId);
        HttpRequest.getRequest().postJson(Urls.GWT_STUDENT_LAN_LIST, params, callback);
    }

    public void save(JSONObject json, HttpCallback<String> callback) {
        HttpRequest.getRequest().postJson(Urls.INSERT_STUDENT_LAN, json, callback);
    }

    public void update(JSONObject json, HttpCallback<String> callback) {
        HttpRequest.getRequest().postJson(Urls.UPDATE_STUDENT_LAN, json, callback);
    }

    public void delete(Map<String, String> params, HttpCallback<String> callback) {
        HttpRequest.getRequest().postMap(Urls.DEL_STUDENT_LAN, params, callback);
    }

    /**
     * One dictionary (all its entries) by type.
     */
    public void getDict(String dictType, HttpCallback<PageInfo<Dict>> callback) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("pageNum", 1);
        params.put("pageSize", 0);
        params.put("dictType", dictType);
        HttpRequest.getRequest().postJson(Urls.DICT_LIST, params, callback);
    }
}
