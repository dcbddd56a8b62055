/*
 * Creates a new training certification or edits an existing one, depending on whether a serialized
 * record arrives in the launch extras. initData fills the fields from that record and keeps its id
 * and timestamp. A month-and-year picker, built on the first tap, writes the chosen time into
 * getTime and the label. On save, the fields are checked in a fixed order and the first blank
 * one's hint is shown; otherwise a JSON body goes to the presenter's update or save call, and
 * either success callback closes the screen.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.trainingCertModel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.totomohiro.hnstudy.R;
import com.yz.base.BaseActivity;
import com.yz.base.util.BaseUtil;
import com.yz.base.util.DateTimeUtils;
import com.yz.base.util.KLog;
import com.yz.base.util.SoftKeyBoardListener;
import com.yz.base.util.ToastUtil;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.TrainingCertListBean;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTrainingCertActivity extends BaseActivity implements InputTrainingCertView, View.OnClickListener {
    private InputTrainingCertPersenter inputTrainingCertPersenter;
    private TimePickerView mTimePickerView;
    private EditText certificationNameText;
    private EditText certificationNameEnText;
    private TextView getTimeText;
    private EditText issuingAgencyText;
    private EditText issuingAgencyEnText;
    private EditText introductionText;
    private EditText introductionEnText;
    private String studentId;
    /**
     * True only when the extras carried a record; onClick uses it to choose between the update and
     * save calls.
     */
    private boolean isUpdate = false;
    /**
     * Milliseconds, taken from the record or from the picker; stays 0 if neither set it, though
     * the save check requires the time label to be non-empty.
     */
    private long getTime;
    /**
     * Stays 0 for a new record, and the value 0 keeps the key out of the JSON body.
     */
    private int studentTrainingCertId;

    @Override
    protected String setTitle() {
        return "培训认证";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_add_training_cert;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopBarBackgroundWhite();
        findViewById(R.id.bt_save).setOnClickListener(this);
        getTimeText = findViewById(R.id.getTimeText);
        getTimeText.setOnClickListener(this);
        certificationNameText = findViewById(R.id.certificationNameText);
        certificationNameEnText = findViewById(R.id.certificationNameEnText);
        issuingAgencyText = findViewById(R.id.issuingAgencyText);
        issuingAgencyEnText = findViewById(R.id.issuingAgencyEnText);
        introductionText = findViewById(R.id.introductionText);
        introductionEnText = findViewById(R.id.introductionEnText);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            studentId = extras.getString("studentId");
            // The "data" extra switches the form to edit mode, and its studentId overrides the
            // "studentId" extra read just above.
            TrainingCertListBean cert = (TrainingCertListBean) extras.getSerializable("data");
            if (cert != null) {
                isUpdate = true;
                studentId = String.valueOf(cert.getStudentId());
                getTime = cert.getGetTime();
                studentTrainingCertId = cert.getStudentTrainingCertId();
                certificationNameText.setText(cert.getCertificationName());
                certificationNameEnText.setText(cert.getCertificationNameEn());
                // Only year and month are shown, but getTime keeps the record's full millisecond
                // value, so saving without re-picking sends the original timestamp unchanged.
                getTimeText.setText(DateTimeUtils.timeFormat("yyyy-MM", cert.getGetTime()));
                issuingAgencyText.setText(cert.getIssuingAgency());
                issuingAgencyEnText.setText(cert.getIssuingAgencyEn());
                introductionText.setText(cert.getIntroduction());
                introductionEnText.setText(cert.getIntroductionEn());
            }
        } else isUpdate = false;
        // The presenter reports results back through this activity's InputTrainingCertView
        // callbacks.
        inputTrainingCertPersenter = new InputTrainingCertPersenter(new InputTrainingCertInteractor(), this);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before either action, so it does not stay open over the picker or the
        // toast.
        SoftKeyBoardListener.hideSoftKeyboard(v);
        int id = v.getId();
        if (id == R.id.getTimeText) {
            // The picker is built once and reused, so later taps only show it again and it keeps
            // the last chosen date.
            if (mTimePickerView == null) {
                mTimePickerView = new TimePickerBuilder(activity, (date, v1) -> {
                    // Runs when returnData is called from the custom confirm button; it stores the
                    // exact picked instant, not the start of the month.
                    getTime = date.getTime();
                    getTimeText.setText(DateTimeUtils.timeFormat("yyyy-MM", date.getTime()));
                }).setType(new boolean[]{true, true, false, false, false, false})
                        .setLabel("年", "月", "", "", "", "")
                        .setRangDate(DateTimeUtils.getStarTime(), DateTimeUtils.getEndTime())
                        .setLayoutRes(R.layout.pickerview_time_custom, v1 -> {
                            ((TextView) v1.findViewById(R.id.tv_title)).setText("获得时间");
                            // Closing without returnData leaves getTime and the label as they
                            // were.
                            v1.findViewById(R.id.iv_close).setOnClickListener(v11 -> mTimePickerView.dismiss());
                            v1.findViewById(R.id.tv_confirm).setOnClickListener(v12 -> {
                                // returnData triggers the select callback above, which stores the
                                // time; dismiss then hides the picker.
                                mTimePickerView.returnData();
                                mTimePickerView.dismiss();
                            });
                        }).build();
                // The picker opens at the current date, even in edit mode where the record's time
                // was loaded.
                mTimePickerView.setDate(Calendar.getInstance());
            }
            mTimePickerView.show();
        } else if (id == R.id.bt_save) {
            String certificationName = BaseUtil.getTvText(certificationNameText);
            String certificationNameEn = BaseUtil.getTvText(certificationNameEnText);
            String introduction = BaseUtil.getTvText(introductionText);
            String introductionEn = BaseUtil.getTvText(introductionEnText);
            String issuingAgency = BaseUtil.getTvText(issuingAgencyText);
            String issuingAgencyEn = BaseUtil.getTvText(issuingAgencyEnText);
            String info = "";
            // The first empty field wins. For example, with the name filled but the English name
            // empty, only certificationNameEnText's hint is toasted and nothing is sent. The time
            // is checked by its label text, not by getTime.
            if (TextUtils.isEmpty(certificationName)) info = BaseUtil.getTvHint(certificationNameText);
            else if (TextUtils.isEmpty(certificationNameEn))
                info = BaseUtil.getTvHint(certificationNameEnText);
            else if (TextUtils.isEmpty(BaseUtil.getTvText(getTimeText)))
                info = BaseUtil.getTvHint(getTimeText);
            else if (TextUtils.isEmpty(issuingAgency))
                info = BaseUtil.getTvHint(issuingAgencyText);
            else if (TextUtils.isEmpty(issuingAgencyEn))
                info = BaseUtil.getTvHint(issuingAgencyEnText);
            else if (TextUtils.isEmpty(introduction))
                info = BaseUtil.getTvHint(introductionText);
            else if (TextUtils.isEmpty(introductionEn))
                info = BaseUtil.getTvHint(introductionEnText);
            // An empty info means all seven fields passed.
            if (TextUtils.isEmpty(info)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("studentId", studentId);
                    jsonObject.put("certificationName", certificationName);
                    jsonObject.put("certificationNameEn", certificationNameEn);
                    jsonObject.put("getTime", getTime);
                    jsonObject.put("introduction", introduction);
                    jsonObject.put("introductionEn", introductionEn);
                    jsonObject.put("issuingAgency", issuingAgency);
                    jsonObject.put("issuingAgencyEn", issuingAgencyEn);
                    // Only an edited record has a non-zero id, so a new record is sent without
                    // this key.
                    if (studentTrainingCertId != 0)
                        jsonObject.put("studentTrainingCertId", studentTrainingCertId);
                    // The branch follows isUpdate, which was set from the extras, not from the id.
                    if (isUpdate) inputTrainingCertPersenter.updateTrainingCert(jsonObject);
                    else inputTrainingCertPersenter.saveTrainingCert(jsonObject);
                } catch (JSONException e) {
                    // A JSON error is only logged: no toast is shown and the screen stays open.
                    KLog.eLog(e);
                }
            } else ToastUtil.showToast(info);
        }
    }

    @Override
    public void onSaveSuccess(String data) {
        ToastUtil.showToast(data);
        // Closing returns to the list screen, which reloads in its onResume and so shows the new
        // entry.
        finish();
    }

    @Override
    public void onSaveError(String error) {
        ToastUtil.showToast(error);
    }

    @Override
    public void onUpdateSuccess(String data) {
        ToastUtil.showToast(data);
        finish();
    }

    @Override
    public void onUpdateError(String error) {
        ToastUtil.showToast(error);
    }

    /**
     * The list and delete callbacks of the shared view interface have no use on this form.
     */
    @Override
    public void getTrainingCertListSuccess(PageInfo<TrainingCertListBean> listPageInfo) {

    }

    @Override
    public void getTrainingCertListError(String error) {

    }

    @Override
    public void onDeleteSuccess(String data) {

    }

    @Override
    public void onDeleteError(String error) {

    }
}
