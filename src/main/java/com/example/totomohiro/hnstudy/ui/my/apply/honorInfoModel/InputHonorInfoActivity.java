/*
 * Lists a student's honors and lets the user add one, open one for editing with a tap, or delete
 * one after confirming a long press. The presenter loads honors for the studentId from the launch
 * extras in initData and again on every resume. getHonorInfoSuccess refills listData in place, the
 * list the adapter was built on. Adding and tapping both open AddHonorActivity: adding passes the
 * studentId, while editing passes the whole record under "data". A confirmed delete sends the
 * record's studentHonorId and reloads the list on success.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.honorInfoModel;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.totomohiro.hnstudy.R;
import com.example.totomohiro.hnstudy.adapter.apply.HonorListAdapter;
import com.yz.base.BaseActivity;
import com.yz.base.dialog.WarnDialog;
import com.yz.base.util.KLog;
import com.yz.base.util.ToastUtil;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.HonorInfoListBean;
import com.yz.widget.ExpandRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class InputHonorInfoActivity extends BaseActivity implements InputHonorInfoView,
        View.OnClickListener,
        HonorListAdapter.OnSelectListener {

    private InputHonorInfoPersenter inputHonorInfoPersenter;
    private String studentId;
    private HonorListAdapter honorListAdapter;
    /**
     * Shared with the adapter by reference, so it is only cleared and refilled, never replaced.
     */
    private final List<HonorInfoListBean> listData = new ArrayList<>();

    @Override
    protected String setTitle() {
        return "所获荣誉";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        findViewById(R.id.addNewEducation).setOnClickListener(this);
        ExpandRecyclerView recyclerHonor = findViewById(R.id.recyclerHonor);
        honorListAdapter = new HonorListAdapter(activity, listData);
        recyclerHonor.setLayoutManager(new LinearLayoutManager(activity));
        recyclerHonor.setAdapter(honorListAdapter);
        honorListAdapter.setOnSelectListener(this);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, studentId stays null and is still used for every fetch.
            studentId = extras.getString("studentId");
        }
        inputHonorInfoPersenter =
                new InputHonorInfoPersenter(new InputHonorInfoInteractor(), this);

        try {
            inputHonorInfoPersenter.getHonorInfo(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Runs every time the screen returns, so records saved in AddHonorActivity appear
            // here. On first start this runs right after the load in initData.
            inputHonorInfoPersenter.getHonorInfo(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_input_honor_info;
    }

    /**
     * Save and update results are handled on the form screen; this screen only loads and deletes,
     * so these stay empty.
     */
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
    public void getHonorInfoSuccess(PageInfo<HonorInfoListBean> listData) {

        // A null page leaves the current rows and the adapter untouched. A page with empty content
        // clears the rows instead.
        if (listData != null) {
            this.listData.clear();
            List<HonorInfoListBean> content = listData.getContent();
            if (content != null && !content.isEmpty()) {
                this.listData.addAll(content);
            }

            honorListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getHonorInfoError(String message) {
    }

    @Override
    public void onDeleteSuccess(String message) {
        ToastUtil.showToast(message);
        try {
            // Reloads through the presenter so the deleted row disappears, instead of removing it
            // from listData locally.
            inputHonorInfoPersenter.getHonorInfo(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onDeleteError(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addNewEducation:
                Bundle bundle = new Bundle();
                bundle.putString("studentId", studentId);
                startActivity(bundle, AddHonorActivity.class);
                break;
        }
    }

    @Override
    public void onItemListener(View view, int position) {
        Bundle bundle = new Bundle();
        // Only the record is passed; AddHonorActivity takes studentId and studentHonorId from it
        // and switches to update mode.
        bundle.putSerializable("data", listData.get(position));
        startActivity(bundle, AddHonorActivity.class);
    }

    @Override
    public void onItemLongListener(View view, int position) {
        WarnDialog warnDialog = new WarnDialog(activity, "确定删除此条经历?");
        // The entry at position is read when the confirm button runs, not at the time of the long
        // press.
        warnDialog.rightListener(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("studentHonorId", String.valueOf(listData.get(position).getStudentHonorId()));
            inputHonorInfoPersenter.delHonorInfo(params);
        }).show();
    }
}
