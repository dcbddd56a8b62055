/*
 * Every write request gets a callback built by answer, which routes the response message to a pair
 * of view methods. Dictionary loads deliver the page data to whatever Receiver the subclass
 * passes. Subclasses add only their own list call and thin public wrappers around these protected
 * methods.
 */
package com.example.totomohiro.hnstudy.ui.my.apply;

import com.yz.base.util.KLog;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Drives one application section. Saving, updating, deleting and dictionaries are alike in all
 * sections; the list is loaded by the subclass, whose callback names the entry type (HttpRequest
 * reads it from the callback's class).
 */
public class InputRecordPersenter<T, V extends InputRecordView> {

    protected final InputRecordInteractor<T> interactor;
    protected final V view;

    protected InputRecordPersenter(InputRecordInteractor<T> interactor, V view) {
        this.interactor = interactor;
        this.view = view;
    }

    /**
     * view::onSaveSuccess and view::onSaveError are bound to the final view field, so each
     * response goes to the view given at construction.
     */
    protected void save(JSONObject json) {
        interactor.save(json, answer(view::onSaveSuccess, view::onSaveError));
    }

    protected void update(JSONObject json) {
        interactor.update(json, answer(view::onUpdateSuccess, view::onUpdateError));
    }

    protected void delete(Map<String, String> params) {
        interactor.delete(params, answer(view::onDeleteSuccess, view::onDeleteError));
    }

    /**
     * The JSONException comes from building the dictionary request and is passed on to the caller.
     */
    protected void dict(String dictType, Receiver<PageInfo<Dict>> receiver) throws JSONException {
        interactor.getDict(dictType, new HttpCallback<PageInfo<Dict>>() {
            // A dictionary that fails to load leaves its picker empty; the failure is logged.
            @Override
            public void onError(Result<PageInfo<Dict>> result) {
                KLog.eLog(result.getMessage());
            }

            @Override
            public void onSuccess(Result<PageInfo<Dict>> result) {
                receiver.receive(result.getData());
            }
        });
    }

    /**
     * The answer's message goes to the first view method on success, to the second on failure.
     */
    private static HttpCallback<String> answer(Receiver<String> success, Receiver<String> error) {
        // The result data is dropped, so the view never gets more than the text.
        return new HttpCallback<String>() {
            @Override
            public void onSuccess(Result<String> result) {
                success.receive(result.getMessage());
            }

            @Override
            public void onError(Result<String> result) {
                error.receive(result.getMessage());
            }
        };
    }

    /**
     * Receiver has a single method, so view method references such as view::getEducationSuccess
     * can serve as receivers.
     */
    protected interface Receiver<D> {
        void receive(D data);
    }
}
