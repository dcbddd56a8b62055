/*
 * Lists a student's work-history entries and sends the user to AddWorkActivity to add or edit one,
 * or deletes one here. The studentId from the extras reloads the list through the presenter on
 * each resume, so returning from the form shows fresh data. getWorkInfoSuccess refills the
 * listData the adapter shares and notifies it. A tap opens the form with that bean, and a long
 * press asks for confirmation before deleting by studentWorkId and reloading.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.workInfoModel;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.totomohiro.hnstudy.R;
import com.example.totomohiro.hnstudy.adapter.apply.WorkListAdapter;
import com.yz.base.BaseActivity;
import com.yz.base.dialog.WarnDialog;
import com.yz.base.util.KLog;
import com.yz.base.util.ToastUtil;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.StudentWorkListBean;
import com.yz.widget.ExpandRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 工作履历列表
 */
public class InputWorkInfoActivity extends BaseActivity implements InputWorkInfoView, WorkListAdapter.OnSelectListener, View.OnClickListener {
    private InputWorkInfoPersenter inputWorkInfoPersenter;
    private WorkListAdapter workListAdapter;
    /**
     * Shared with WorkListAdapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private final List<StudentWorkListBean> listData = new ArrayList<>();
    private String studentId;

    @Override
    protected String setTitle() {
        return "工作履历";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.addNewEducation).setOnClickListener(this);

        ExpandRecyclerView recyclerWork = findViewById(R.id.recyclerWork);
        workListAdapter = new WorkListAdapter(activity, listData);
        recyclerWork.setLayoutManager(new LinearLayoutManager(activity));
        recyclerWork.setAdapter(workListAdapter);
        workListAdapter.setOnSelectListener(this);
    }

    @Override
    protected void initData() {

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            studentId = extras.getString("studentId");
        }

        inputWorkInfoPersenter = new InputWorkInfoPersenter(new InputWorkInfoInteractor(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, which covers coming back from AddWorkActivity after a save or
            // update.
            inputWorkInfoPersenter.getWorkInfo(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.addNewEducation){//添加工作经历
            Bundle bundle = new Bundle();
            // A new entry gets only studentId, and with no "data" bean AddWorkActivity stays in
            // create mode.
            bundle.putString("studentId",studentId);
            startActivity(bundle,AddWorkActivity.class);
        }
    }

    @Override
    public void getWorkInfoSuccess(PageInfo<StudentWorkListBean> pageInfo) {
        // A null page leaves the list untouched, while a page with null or empty content clears
        // it.
        if (pageInfo != null) {
            listData.clear();
            List<StudentWorkListBean> content = pageInfo.getContent();
            if (content != null && (!content.isEmpty())) {
                listData.addAll(content);
            }
            workListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getWorkInfoError(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onIndustrySuccess(PageInfo<Dict> pageInfo) {

    }

    @Override
    public void onSaveSuccess(String message) {
        ToastUtil.showToast(message);
        finish();
    }

    @Override
    public void onSaveError(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onUpdateSuccess(String message) {
        ToastUtil.showToast(message);
        finish();
    }

    @Override
    public void onUpdateError(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onDeleteSuccess(String message) {
        ToastUtil.showToast(message);
        try {
            // Reloads so the deleted entry leaves the list.
            inputWorkInfoPersenter.getWorkInfo(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onDeleteError(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onItemListener(View view, int position) {
        Bundle bundle = new Bundle();
        // Only the bean is passed; AddWorkActivity takes studentId from it and switches to update
        // mode.
        bundle.putSerializable("data",listData.get(position));
        startActivity(bundle,AddWorkActivity.class);
    }

    @Override
    public void onItemLongListener(View view, int position) {
        // Nothing is sent until the dialog's right-hand button is pressed.
        new WarnDialog(activity,"确定删除此条经历?")
                .rightListener(()->{
                    Map<String,String> map = new HashMap<>();
                    // The id goes in a string map, unlike the JSON body used for save and update.
                    map.put("studentWorkId",String.valueOf(listData.get(position).getStudentWorkId()));
                    inputWorkInfoPersenter.onDelWork(map);
                }).show();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_input_work_info;
    }
}
