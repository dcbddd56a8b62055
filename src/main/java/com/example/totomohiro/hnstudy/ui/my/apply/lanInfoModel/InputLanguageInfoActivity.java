/*
 * Shows a student's foreign-language records and opens AddLanguageActivity to add or edit one.
 * initData reads the student id and asks the presenter for the records and the option lists. The
 * records fill listData behind the adapter, and each option page is handed to the adapter under
 * its own name. onResume requests the records again, and a long press deletes a record after
 * confirmation and then reloads the list.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.totomohiro.hnstudy.R;
import com.example.totomohiro.hnstudy.adapter.apply.LanguageListAdapter;
import com.yz.base.BaseActivity;
import com.yz.base.dialog.WarnDialog;
import com.yz.base.util.KLog;
import com.yz.base.util.ToastUtil;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.LanguageInfoListBean;
import com.yz.widget.ExpandRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 用户录入外语水平控制类以及视图类
 */
public class InputLanguageInfoActivity extends BaseActivity implements InputLanguageInfoView
        , View.OnClickListener, LanguageListAdapter.OnSelectListener {

    /**
     * Passed to the adapter and refilled in place rather than replaced.
     */
    private final List<LanguageInfoListBean> listData = new ArrayList<>();
    private InputLanguageInfoPersenter inputLanguageInfoPersenter;
    private LanguageListAdapter languageListAdapter;
    /**
     * Read from the intent, sent with every records request and passed on when adding.
     */
    private String studentId;

    @Override
    protected String setTitle() {
        return "外语水平";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_input_language_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.addNewEducation).setOnClickListener(this);
        languageListAdapter = new LanguageListAdapter(activity, listData);
        ExpandRecyclerView recyclerLanguage = findViewById(R.id.recyclerLanguage);
        recyclerLanguage.setLayoutManager(new LinearLayoutManager(activity));
        recyclerLanguage.setAdapter(languageListAdapter);
        languageListAdapter.setOnSelectListener(this);
    }

    @Override
    protected void initData() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                studentId = extras.getString("studentId");
            }
            inputLanguageInfoPersenter = new InputLanguageInfoPersenter(new InputLanguageInfoInteractor(), this);
            inputLanguageInfoPersenter.getLanguageInfo(studentId);
            inputLanguageInfoPersenter.getLanSelectList();
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloads on every return to this screen, so a record saved or updated in the editor
            // shows up.
            inputLanguageInfoPersenter.getLanguageInfo(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addNewEducation) {
            // Only the student id is passed, which opens the editor in add mode.
            Bundle bundle = new Bundle();
            bundle.putString("studentId", studentId);
            startActivity(bundle, AddLanguageActivity.class);
        }
    }

    @Override
    public void getLanguageInfoError(String message) {

    }

    @Override
    public void getLanguageInfoSuccess(PageInfo<LanguageInfoListBean> listBeans) {
        // A null page leaves the current list unchanged; a page with empty content clears it.
        if (listBeans != null) {
            listData.clear();
            List<LanguageInfoListBean> listBean = listBeans.getContent();
            if (listBean != null && !listBean.isEmpty()) {
                listData.addAll(listBean);
            }
            languageListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveSuccess(String message) {

    }

    @Override
    public void onSaveError(String message) {

    }

    @Override
    public void onUpdateSuccess(String message) {

    }

    @Override
    public void onUpdateError(String message) {

    }

    @Override
    public void onDeleteSuccess(String message) {
        ToastUtil.showToast(message);
        try {
            // Reloads the records so the deleted one disappears.
            inputLanguageInfoPersenter.getLanguageInfo(studentId); //刷新外语
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onDeleteError(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onLanguageTypeSuccess(PageInfo<Dict> listBeans) {
        // Each option page goes to the adapter under its own name, one for each of the three
        // lists.
        languageListAdapter.setLabels("language_type", listBeans);
    }

    @Override
    public void onForeignTestTypSuccess(PageInfo<Dict> listBeans) {
        languageListAdapter.setLabels("foreign_test_type", listBeans);
    }

    @Override
    public void onLevelSuccess(PageInfo<Dict> listBeans) {
        languageListAdapter.setLabels("language_level", listBeans);
    }

    @Override
    public void onItemListener(View view, int position) {
        // Only the record is passed; the editor takes the student id from it and switches to
        // update mode.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", listData.get(position));
        startActivity(bundle, AddLanguageActivity.class);
    }

    @Override
    public void onItemLongListener(View view, int position) {
        WarnDialog warnDialog = new WarnDialog(activity, "确定删除此条经历?");
        // position is used only when the user confirms, and it indexes listData as it stands at
        // that moment.
        warnDialog.rightListener(() -> {
            Map<String, String> mapString = new HashMap<>();
            // The delete request names the record by its id, sent as a string.
            mapString.put("studentLanId", String.valueOf(listData.get(position).getStudentLanId()));
            inputLanguageInfoPersenter.delLanguageInfo(mapString);
        });
        warnDialog.show();
    }
}
