/*
 * Form for creating or editing one honor record, with each text field entered in Chinese and in
 * English. initData switches to update mode when the launch extras hold a HonorInfoListBean under
 * "data", filling every field and taking studentId and studentHonorId from that record; otherwise
 * only the "studentId" extra is used. The date comes from a year-month picker that is built on
 * first use and stores epoch milliseconds in getTime. Save checks the fields in screen order,
 * builds a JSON body and sends it through the presenter as an update or a new record. Either
 * success callback shows the message and closes the screen.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.honorInfoModel;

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
import com.yz.net.bean.apply.HonorInfoListBean;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHonorActivity extends BaseActivity implements InputHonorInfoView, View.OnClickListener {

    /**
     * Created lazily on the first tap of the time field and reused afterwards; its own close and
     * confirm buttons refer back to this field.
     */
    private TimePickerView mTimePickerView;
    private EditText honorName;
    private EditText honorNameEn;
    private TextView time;
    private EditText authorityName;
    private EditText authorityNameEn;
    private EditText HonorDescribe;
    private EditText HonorDescribeEn;
    private InputHonorInfoPersenter inputHonorInfoPersenter;
    /**
     * Epoch milliseconds of the chosen month, sent as "getTime"; stays 0 until a record is loaded
     * or a date is picked.
     */
    private long getTime;
    private String studentId;
    /**
     * Stays 0 when creating a record, and that 0 is still put into the JSON body.
     */
    private int studentHonorId;
    /**
     * Decides whether save calls updateHonorInfo or saveHonorInfo.
     */
    private boolean isUpdate = false;

    @Override
    protected String setTitle() {
        return "所获荣誉";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopBarBackgroundWhite();

        findViewById(R.id.bt_save).setOnClickListener(this);

        time = findViewById(R.id.time);
        time.setOnClickListener(this);

        honorName = findViewById(R.id.honorName);
        honorNameEn = findViewById(R.id.honorNameEn);
        authorityName = findViewById(R.id.authorityName);
        authorityNameEn = findViewById(R.id.authorityNameEn);
        HonorDescribe = findViewById(R.id.HonorDescribe);
        HonorDescribeEn = findViewById(R.id.HonorDescribeEn);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            studentId = extras.getString("studentId");

            HonorInfoListBean data = (HonorInfoListBean) extras.getSerializable("data");
            if (data != null) {
                isUpdate = true;
                // In update mode the record's own studentId overrides the extra, because the list
                // screen's edit tap passes only "data".
                studentId = String.valueOf(data.getStudentId());
                studentHonorId = data.getStudentHonorId();
                honorName.setText(data.getHonorName());
                getTime = data.getGetTime();
                honorNameEn.setText(data.getHonorNameEn());
                // The label shows only year and month in yyyy-MM form, while getTime keeps the
                // full millisecond value from the record.
                time.setText(DateTimeUtils.timeFormat("yyyy-MM", data.getGetTime()));
                authorityName.setText(data.getAuthority());
                authorityNameEn.setText(data.getAuthorityEn());
                HonorDescribe.setText(data.getHonorDesc());
                HonorDescribeEn.setText(data.getHonorDescEn());
            }
        }

        // Built after the extras are read; nothing before this point needs the presenter.
        inputHonorInfoPersenter = new InputHonorInfoPersenter(new InputHonorInfoInteractor(), this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_add_honor;
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, so the picker or a toast does not open behind it.
        SoftKeyBoardListener.hideSoftKeyboard(v);
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.time:
                // Only the year and month columns are shown, as set by the setType flags, labeled
                // 年 and 月 and limited to the range from DateTimeUtils. The custom layout supplies
                // its own title, close and confirm controls.
                if (mTimePickerView == null) {
                    // Keeps the picked date's milliseconds for the request and shows the same
                    // value in yyyy-MM form.
                    mTimePickerView = new TimePickerBuilder(activity, (date, v1) -> {
                        getTime = date.getTime();
                        time.setText(DateTimeUtils.timeFormat("yyyy-MM", date.getTime()));
                    }).setType(new boolean[]{true, true, false, false, false, false})
                            .setLabel("年", "月", "", "", "", "")
                            .setRangDate(DateTimeUtils.getStarTime(), DateTimeUtils.getEndTime())
                            .setLayoutRes(R.layout.pickerview_time_custom, v1 -> {
                                TextView tv_title = v1.findViewById(R.id.tv_title);
                                tv_title.setText("获得时间");
                                View iv_close = v1.findViewById(R.id.iv_close);
                                // Close dismisses without returning a date, so getTime and the
                                // label stay as they were.
                                iv_close.setOnClickListener(v11 -> mTimePickerView.dismiss());
                                View tv_confirm = v1.findViewById(R.id.tv_confirm);
                                tv_confirm.setOnClickListener(v12 -> {
                                    // returnData passes the current wheel position to the
                                    // selection callback above; dismissing alone would not record
                                    // the choice.
                                    mTimePickerView.returnData();
                                    mTimePickerView.dismiss();
                                });
                            }).build();
                }
                // Each time the picker opens, the wheels start at the current month rather than at
                // the date already chosen.
                mTimePickerView.setDate(Calendar.getInstance());
                mTimePickerView.show();
                break;
            case R.id.bt_save:
                String hn = BaseUtil.getTvText(honorName);
                String hne = BaseUtil.getTvText(honorNameEn);
                String an = BaseUtil.getTvText(authorityName);
                String ane = BaseUtil.getTvText(authorityNameEn);
                String hd = BaseUtil.getTvText(HonorDescribe);
                String hde = BaseUtil.getTvText(HonorDescribeEn);

                // The first empty field in screen order wins. For example, with the honor name
                // filled and its English name blank, the hint of honorNameEn becomes the toast and
                // nothing is sent. An empty hint afterwards means every field passed.
                String hint = "";
                if (TextUtils.isEmpty(hn)) {
                    hint = BaseUtil.getTvHint(honorName);
                } else if (TextUtils.isEmpty(hne)) {
                    hint = BaseUtil.getTvHint(honorNameEn);
                } else if (TextUtils.isEmpty(BaseUtil.getTvText(time))) {
                    hint = BaseUtil.getTvHint(time);
                } else if (TextUtils.isEmpty(an)) {
                    hint = BaseUtil.getTvHint(authorityName);
                } else if (TextUtils.isEmpty(ane)) {
                    hint = BaseUtil.getTvHint(authorityNameEn);
                } else if (TextUtils.isEmpty(hd)) {
                    hint = BaseUtil.getTvHint(HonorDescribe);
                } else if (TextUtils.isEmpty(hde)) {
                    hint = BaseUtil.getTvHint(HonorDescribeEn);
                }

                if (TextUtils.isEmpty(hint)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("studentId", studentId);
                        // studentHonorId is sent in both modes; when creating it is 0.
                        jsonObject.put("studentHonorId", studentHonorId);
                        jsonObject.put("honorName", hn);
                        jsonObject.put("honorNameEn", hne);
                        jsonObject.put("getTime", getTime);
                        jsonObject.put("authority", an);
                        jsonObject.put("authorityEn", ane);
                        jsonObject.put("honorDesc", hd);
                        jsonObject.put("honorDescEn", hde);

                        // Both branches send the same body; only the presenter call differs.
                        if (isUpdate) {
                            inputHonorInfoPersenter.updateHonorInfo(jsonObject);
                        } else {
                            inputHonorInfoPersenter.saveHonorInfo(jsonObject);
                        }


                    } catch (JSONException e) {
                        KLog.eLog(e);
                    }
                } else {
                    ToastUtil.showToast(hint);
                }
                break;
        }
    }

    /**
     * These belong to the shared view interface. This screen never fetches or deletes, so they
     * stay empty.
     */
    @Override
    public void getHonorInfoSuccess(PageInfo<HonorInfoListBean> listData) {

    }

    @Override
    public void getHonorInfoError(String message) {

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

    }

    @Override
    public void onDeleteError(String message) {

    }
}
