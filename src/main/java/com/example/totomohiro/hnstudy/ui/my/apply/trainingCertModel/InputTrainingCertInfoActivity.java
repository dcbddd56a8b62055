/*
 * Shows a student's training certifications, opens the add-or-edit form, and deletes a record
 * after a long press. The list is fetched again through the presenter in every onResume, so
 * returning from the form shows saved changes. It is also fetched again after a successful delete.
 * Each successful load replaces listData in place and redraws the adapter. The add button passes
 * only the studentId, which makes the form create a record; tapping a row passes the whole record,
 * which makes the form edit it.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.trainingCertModel;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.totomohiro.hnstudy.R;
import com.example.totomohiro.hnstudy.adapter.apply.TrainingCertListAdapter;
import com.yz.base.BaseActivity;
import com.yz.base.dialog.WarnDialog;
import com.yz.base.util.KLog;
import com.yz.base.util.ToastUtil;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.TrainingCertListBean;
import com.yz.widget.ExpandRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class InputTrainingCertInfoActivity extends BaseActivity implements InputTrainingCertView, View.OnClickListener, TrainingCertListAdapter.OnSelectListener {
    private InputTrainingCertPersenter inputTrainingCertPersenter;
    private TrainingCertListAdapter trainingCertListAdapter;
    private String studentId;
    /**
     * The adapter holds this same list object, so every update mutates it in place instead of
     * replacing it.
     */
    private final List<TrainingCertListBean> listData = new ArrayList<>();

    @Override
    protected String setTitle() {
        return "培训认证";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_input_training_cert_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.addNewEducation).setOnClickListener(this);
        ExpandRecyclerView recyclerTrainingCert = findViewById(R.id.recyclerTrainingCert);
        trainingCertListAdapter = new TrainingCertListAdapter(activity, listData);
        recyclerTrainingCert.setLayoutManager(new LinearLayoutManager(activity));
        recyclerTrainingCert.setAdapter(trainingCertListAdapter);
        trainingCertListAdapter.setOnSelectListener(this);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If there are no extras, studentId stays null and is passed to the list request as
            // is.
            studentId = extras.getString("studentId");
        }
        inputTrainingCertPersenter = new InputTrainingCertPersenter(new InputTrainingCertInteractor(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on the first display and again each time the user returns from the form.
            inputTrainingCertPersenter.getTrainingCertList(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void getTrainingCertListSuccess(PageInfo<TrainingCertListBean> listPageInfo) {
        // Clearing first means an empty or null page content leaves an empty list rather than
        // stale rows.
        listData.clear();
        List<TrainingCertListBean> list = listPageInfo.getContent();
        if (list != null && !list.isEmpty()) {
            listData.addAll(list);
        }
        trainingCertListAdapter.notifyDataSetChanged();
    }

    @Override
    public void getTrainingCertListError(String data) {
        ToastUtil.showToast(data);
    }

    @Override
    public void onDeleteSuccess(String data) {
        ToastUtil.showToast(data);
        try {
            // The list is fetched again from the server rather than the row being removed locally.
            inputTrainingCertPersenter.getTrainingCertList(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onDeleteError(String data) {
        ToastUtil.showToast(data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addNewEducation) {
            Bundle bundle = new Bundle();
            bundle.putString("studentId", studentId);
            startActivity(bundle, AddTrainingCertActivity.class);
        }
    }


    @Override
    public void onItemListener(View v, int position) {
        Bundle bundle = new Bundle();
        // Only the record is passed, and the form takes the studentId from the record itself.
        bundle.putSerializable("data", listData.get(position));
        startActivity(bundle, AddTrainingCertActivity.class);
    }

    @Override
    public void onItemLongListener(View v, int position) {
        // The delete request is sent only when the dialog's right button is pressed; position is
        // captured at long-press time, so it must still index listData then.
        new WarnDialog(activity, "确定删除此条经历?").rightListener(() -> {
            Map<String, String> map = new HashMap<>();
            // The id is sent as a string in a form-style map, not as a JSON body.
            map.put("studentTrainingCertId", String.valueOf(listData.get(position).getStudentTrainingCertId()));
            inputTrainingCertPersenter.deleteTrainingCert(map);
        }).show();
    }

    /**
     * The save and update callbacks are unused here, because saving happens on the form screen.
     */
    @Override
    public void onSaveSuccess(String data) {

    }

    @Override
    public void onSaveError(String error) {

    }

    @Override
    public void onUpdateSuccess(String data) {

    }

    @Override
    public void onUpdateError(String error) {

    }
}
