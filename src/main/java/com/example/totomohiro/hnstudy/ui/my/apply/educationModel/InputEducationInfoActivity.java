/*
 * Lists a student's education entries and lets the user add one, open one for editing with a tap,
 * or delete one after confirming a long press. The presenter fetches entries for the studentId
 * from the launch extras and reports back through the view callbacks. getEducationInfoSuccess
 * refills listData, the same list the adapter was built on, so notifyDataSetChanged is enough to
 * redraw. A second fetch loads the "education" dictionary that the adapter uses as labels. The
 * presenter must exist before onResume or a delete reload runs, since each of them calls it.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.educationModel;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.totomohiro.hnstudy.R;
import com.example.totomohiro.hnstudy.adapter.apply.EducationListAdapter;
import com.yz.base.BaseActivity;
import com.yz.base.dialog.WarnDialog;
import com.yz.base.util.KLog;
import com.yz.base.util.ToastUtil;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.EducationInfoBean;
import com.yz.widget.ExpandRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class InputEducationInfoActivity extends BaseActivity implements InputEducationInfoView,
        View.OnClickListener,
        EducationListAdapter.OnSelectListener {

    private InputEducationInfoPersenter inputEducationInfoPersenter;
    private String studentId;
    private EducationListAdapter educationListAdapter;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * replaced; a new list object would leave the adapter showing stale rows.
     */
    private final List<EducationInfoBean> listData = new ArrayList<>();

    @Override
    protected String setTitle() {
        return "教育背景";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.addNewEducation).setOnClickListener(this);
        ExpandRecyclerView recyclerEducation = findViewById(R.id.recyclerEducation);
        educationListAdapter = new EducationListAdapter(activity, listData);
        recyclerEducation.setLayoutManager(new LinearLayoutManager(activity));
        recyclerEducation.setAdapter(educationListAdapter);
        educationListAdapter.setOnSelectListener(this);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave studentId null, and it is passed as-is to every fetch and to
            // the add screen.
            studentId = extras.getString("studentId");
        }
        inputEducationInfoPersenter =
                new InputEducationInfoPersenter(new InputEducationInfoInteractor(), this);

        try {
            // Both requests start here. The entry list is fetched again on every resume, while the
            // dictionary is loaded only once per activity instance.
            inputEducationInfoPersenter.getEducationInfo(studentId);
            inputEducationInfoPersenter.getEducationList();
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Reloads whenever the screen comes back to the foreground, so entries saved or
            // changed in AddEducationActivity show up on return.
            inputEducationInfoPersenter.getEducationInfo(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_input_education_info;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addNewEducation:
                Bundle bundle = new Bundle();
                bundle.putString("studentId", studentId);
                startActivity(bundle, AddEducationActivity.class);
                break;
        }
    }

    @Override
    public void getEducationInfoSuccess(PageInfo<EducationInfoBean> listData) {
        // Clearing happens before the null check, so a null page or empty content leaves an empty
        // list on screen.
        this.listData.clear();
        if (listData != null) {
            List<EducationInfoBean> content = listData.getContent();
            if (content != null && !content.isEmpty()) {
                this.listData.addAll(content);
            }
        }

        educationListAdapter.notifyDataSetChanged();
    }

    @Override
    public void getEducationInfoError(String message) {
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
    public void getEducationSuccess(PageInfo<Dict> listData) {
        // The dictionary entries become adapter labels under the key "education".
        educationListAdapter.setLabels("education", listData);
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
            inputEducationInfoPersenter.getEducationInfo(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onDeleteError(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void itemListener(View view, int position) {
        Bundle bundle = new Bundle();
        // Passes the tapped entry under "data"; unlike the add button, no separate studentId extra
        // is set.
        bundle.putSerializable("data", listData.get(position));
        startActivity(bundle, AddEducationActivity.class);
    }

    @Override
    public void itemLongListener(View view, int position) {
        // The position is captured now, but the entry is read only when the confirm button runs,
        // and its studentEducationId is sent as a string. The list reloads in onDeleteSuccess.
        WarnDialog warnDialog = new WarnDialog(activity, "确定删除此条经历?");
        warnDialog.rightListener(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("studentEducationId", String.valueOf(listData.get(position).getStudentEducationId()));
            inputEducationInfoPersenter.delEducation(params);
        }).show();
    }
}
