/*
 * Form screen that creates a work-history entry, or edits one passed in, and sends it to the
 * presenter. initData builds the presenter and requests the industry dictionary. When a
 * StudentWorkListBean arrives under "data", initData fills the fields and switches to update mode.
 * onIndustrySuccess fills the parallel content and listIndustryData lists that the industry picker
 * reads, and shows the name for the stored trade key. The save button checks the fields in a fixed
 * order, builds a JSONObject and calls onUpdateWork or onSaveWork; a success reply closes the
 * screen.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.workInfoModel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.totomohiro.hnstudy.R;
import com.yz.base.BaseActivity;
import com.yz.base.util.BaseUtil;
import com.yz.base.util.DateTimeUtils;
import com.yz.base.util.KLog;
import com.yz.base.util.SoftKeyBoardListener;
import com.yz.base.util.ToastUtil;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.apply.StudentWorkListBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或编辑工作经历
 */
public class AddWorkActivity extends BaseActivity implements InputWorkInfoView, View.OnClickListener {
    private InputWorkInfoPersenter inputWorkInfoPersenter;
    private EditText companyName, companyNameEn, departmentName, departmentNameEn, positionName, positionNameEn;
    private TextView industryType, startTime, endTime;
    private EditText workDescribe, workDescribeEn;
    private String studentId;
    private TimePickerView mTimePickerView;
    private TimePickerView mStartTimePickerView;
    private OptionsPickerView mOptionsPickerView;
    /**
     * Display names for the industry picker; after onIndustrySuccess index i matches
     * content.get(i), since this list is rebuilt from content in order.
     */
    private final List<String> listIndustryData = new ArrayList<>();
    /**
     * Industry dictionary entries; the key of the entry chosen in the picker becomes trade.
     */
    private final List<Dict> content = new ArrayList<>();

    /**
     * Decides between onUpdateWork and onSaveWork on save; it is set only when an existing bean is
     * passed in.
     */
    private boolean isUpdate = false;
    /**
     * Keeps the int default 0 for a new entry and is still sent in the JSON body.
     */
    private int studentWorkId;
    /**
     * Epoch milliseconds from the start and end pickers, or from the bean when editing; both are
     * sent unchanged as beginTime and endTime.
     */
    private long beginTimeLong;
    private long endTimeLong;
    /**
     * Dictionary key of the industry, not its display name; the text in industryType is looked up
     * from it in onIndustrySuccess.
     */
    private String trade;

    @Override
    protected String setTitle() {
        return "工作履历";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.bt_save).setOnClickListener(this);
        setTopBarBackgroundWhite();

        industryType = findViewById(R.id.industryType);
        industryType.setOnClickListener(this);

        startTime = findViewById(R.id.startTime);
        startTime.setOnClickListener(this);
        endTime = findViewById(R.id.endTime);
        endTime.setOnClickListener(this);

        companyName = findViewById(R.id.companyName);
        companyNameEn = findViewById(R.id.companyNameEn);
        departmentName = findViewById(R.id.departmentName);
        departmentNameEn = findViewById(R.id.industryTypeEn);
        positionName = findViewById(R.id.positionName);
        positionNameEn = findViewById(R.id.positionNameEn);
        workDescribe = findViewById(R.id.workDescribe);
        workDescribeEn = findViewById(R.id.workDescribeEn);
    }

    @Override
    protected void initData() {
        inputWorkInfoPersenter = new InputWorkInfoPersenter(new InputWorkInfoInteractor(), this);
        try {
            // The result comes back through onIndustrySuccess, which fills the picker lists and
            // shows the industry name for trade.
            inputWorkInfoPersenter.getIndustryList();
        } catch (JSONException e) {
            KLog.eLog(e);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A new entry from the list screen carries only studentId; an edit carries the whole
            // bean under "data", and the bean's own studentId then replaces it.
            studentId = extras.getString("studentId");
            StudentWorkListBean bean = (StudentWorkListBean) extras.getSerializable("data");
            if (bean != null) {
                studentId = String.valueOf(bean.getStudentId());
                isUpdate = true;
                studentWorkId = bean.getStudentWorkId();
                companyName.setText(bean.getCompanyName());
                companyNameEn.setText(bean.getCompanyNameEn());
                departmentName.setText(bean.getDepartment());

                trade = bean.getTrade();
                // The departmentNameEn field carries departmentEn. On save it is sent back under the
                // same key.
                departmentNameEn.setText(bean.getDepartmentEn());
                positionName.setText(bean.getPosition());
                positionNameEn.setText(bean.getPositionEn());
                endTimeLong = bean.getEndTime();
                beginTimeLong = bean.getBeginTime();
                // Only year and month are shown, while the full millisecond value stays in
                // beginTimeLong and endTimeLong for the request.
                startTime.setText(DateTimeUtils.timeFormat("yyyy-MM",bean.getBeginTime()));
                endTime.setText(DateTimeUtils.timeFormat("yyyy-MM",bean.getEndTime()));
                workDescribe.setText(bean.getWorkDesc());
                workDescribeEn.setText(bean.getWorkDescEn());
            }
        } else {
            isUpdate = false;
        }

        // Replaces the presenter built above; save, update and the getWorkInfo call in
        // onIndustrySuccess use whichever instance the field holds when they run.
        inputWorkInfoPersenter = new InputWorkInfoPersenter(new InputWorkInfoInteractor(), this);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard first so it does not stay open over the picker dialogs.
        SoftKeyBoardListener.hideSoftKeyboard(v);
        int id = v.getId();
        if (id == R.id.industryType) {//所属行业
            // With no dictionary loaded the tap does nothing, since options1 would index empty
            // lists.
            if (!content.isEmpty()) {
                // Built once and reused; setPicker below refreshes the data on every opening.
                if (mOptionsPickerView == null) {
                    mOptionsPickerView = new OptionsPickerBuilder(activity, (options1, options2, options3, v1) -> {
                        // options1 is the selected row, and the same index takes the name from
                        // listIndustryData and the key from content.
                        industryType.setText(listIndustryData.get(options1));
                        trade = content.get(options1).getKey();
                    }).setLayoutRes(R.layout.pickerview_options_custom, v12 -> {
                        ((TextView) v12.findViewById(R.id.tv_title)).setText("所属行业");
                        v12.findViewById(R.id.iv_close).setOnClickListener(v121 -> mOptionsPickerView.dismiss());
                        v12.findViewById(R.id.tv_confirm).setOnClickListener(v122 -> {
                            // returnData fires the select callback above with the current row, so
                            // only confirm writes industryType and trade; close dismisses without
                            // them.
                            mOptionsPickerView.returnData();
                            mOptionsPickerView.dismiss();
                        });
                    }).setOutSideCancelable(false).build();
                }
                mOptionsPickerView.setPicker(listIndustryData);
                mOptionsPickerView.show();
            }
        } else if (id == R.id.startTime) {//入职时间
            if (mStartTimePickerView == null) {
                // Only the year and month columns are shown, limited to the range from
                // DateTimeUtils.getStarTime to getEndTime.
                mStartTimePickerView = new TimePickerBuilder(activity, (date, v13) -> {
                    // Stored in milliseconds for the request, apart from the year-month text.
                    beginTimeLong = date.getTime();
                    startTime.setText(DateTimeUtils.timeFormat("yyyy-MM", date.getTime()));
                }).setType(new boolean[]{true, true, false, false, false, false})
                        .setLabel("年", "月", "", "", "", "")
                        .setRangDate(DateTimeUtils.getStarTime(), DateTimeUtils.getEndTime())
                        .setLayoutRes(R.layout.pickerview_time_custom, v14 -> {
                            ((TextView) v14.findViewById(R.id.tv_title)).setText("入职时间");
                            v14.findViewById(R.id.iv_close).setOnClickListener(v15 -> mStartTimePickerView.dismiss());
                            v14.findViewById(R.id.tv_confirm).setOnClickListener(v16 -> {
                                mStartTimePickerView.returnData();
                                mStartTimePickerView.dismiss();
                            });
                        }).build();
            }
            // Each opening starts at the current month, not at the stored beginTimeLong.
            mStartTimePickerView.setDate(Calendar.getInstance());
            mStartTimePickerView.show();
        } else if (id == R.id.endTime) {//离职时间
            if (mTimePickerView == null) {
                // Same setup as the start picker, but confirm writes endTimeLong and the endTime
                // text.
                mTimePickerView = new TimePickerBuilder(activity, (date, v17) -> {
                    endTimeLong = date.getTime();
                    endTime.setText(DateTimeUtils.timeFormat("yyyy-MM", date.getTime()));
                }).setType(new boolean[]{true, true, false, false, false, false})
                        .setLabel("年", "月", "", "", "", "")
                        .setRangDate(DateTimeUtils.getStarTime(), DateTimeUtils.getEndTime())
                        .setLayoutRes(R.layout.pickerview_time_custom, v18 -> {
                            ((TextView) v18.findViewById(R.id.tv_title)).setText("离职时间");
                            v18.findViewById(R.id.iv_close).setOnClickListener(v19 -> mTimePickerView.dismiss());
                            v18.findViewById(R.id.tv_confirm).setOnClickListener(v110 -> {
                                mTimePickerView.returnData();
                                mTimePickerView.dismiss();
                            });
                        }).build();
            }
            // Opens at the current month each time, not at the stored endTimeLong.
            mTimePickerView.setDate(Calendar.getInstance());
            mTimePickerView.show();
        } else if (id == R.id.bt_save) {//保存
            // All inputs are read once up front, and the values serve both the checks and the JSON
            // body.
            String companyNameText = BaseUtil.getTvText(companyName);
            String companyNameEnText = BaseUtil.getTvText(companyNameEn);
            String departmentNameText = BaseUtil.getTvText(departmentName);
            String departmentNameEnText = BaseUtil.getTvText(this.departmentNameEn);
            String positionNameText = BaseUtil.getTvText(positionName);
            String positionNameEnText = BaseUtil.getTvText(positionNameEn);
            String workDescribeText = BaseUtil.getTvText(workDescribe);
            String workDescribeEnText = BaseUtil.getTvText(workDescribeEn);

            // Stays empty only if every check passes; otherwise it holds the hint of the first
            // empty field in the order below, so an empty company name is reported even when later
            // fields are empty too.
            String hintMessage = "";

            if (TextUtils.isEmpty(companyNameText)) {
                hintMessage = BaseUtil.getTvHint(companyName);
            } else if (TextUtils.isEmpty(companyNameEnText)) {
                hintMessage = BaseUtil.getTvHint(companyNameEn);
            } else if (TextUtils.isEmpty(BaseUtil.getTvText(industryType))) {
                hintMessage = BaseUtil.getTvHint(industryType);
            } else if (TextUtils.isEmpty(departmentNameText)) {
                hintMessage = BaseUtil.getTvHint(departmentName);
            } else if (TextUtils.isEmpty(departmentNameEnText)) {
                hintMessage = BaseUtil.getTvHint(this.departmentNameEn);
            } else if (TextUtils.isEmpty(positionNameText)) {
                hintMessage = BaseUtil.getTvHint(positionName);
            } else if (TextUtils.isEmpty(positionNameEnText)) {
                hintMessage = BaseUtil.getTvHint(positionNameEn);
            } else if (TextUtils.isEmpty(BaseUtil.getTvText(startTime))) {
                hintMessage = BaseUtil.getTvHint(startTime);
            } else if (TextUtils.isEmpty(BaseUtil.getTvText(endTime))) {
                hintMessage = BaseUtil.getTvHint(endTime);
            } else if (TextUtils.isEmpty(workDescribeText)) {
                hintMessage = BaseUtil.getTvHint(workDescribe);
            } else if (TextUtils.isEmpty(workDescribeEnText)) {
                hintMessage = BaseUtil.getTvHint(workDescribeEn);
            }

            if (TextUtils.isEmpty(hintMessage)) {
                try {
                    JSONObject object = new JSONObject();
                    // studentId comes from the extras or the bean; studentWorkId is 0 for a new
                    // entry.
                    object.put("studentId", studentId);
                    object.put("studentWorkId", studentWorkId);
                    object.put("companyName", companyNameText);
                    object.put("companyNameEn", companyNameEnText);
                    // The dictionary key is sent, not the name shown in industryType.
                    object.put("trade", trade);
                    object.put("department", departmentNameText);
                    object.put("departmentEn", departmentNameEnText);
                    object.put("position", positionNameText);
                    object.put("positionEn", positionNameEnText);
                    object.put("beginTime", beginTimeLong);
                    object.put("endTime", endTimeLong);
                    object.put("workDesc", workDescribeText);
                    object.put("workDescEn", workDescribeEnText);
                    // The presenter answers through onUpdateSuccess/onUpdateError or
                    // onSaveSuccess/onSaveError.
                    if (isUpdate) {
                        inputWorkInfoPersenter.onUpdateWork(object);
                    } else {
                        inputWorkInfoPersenter.onSaveWork(object);
                    }
                } catch (JSONException e) {
                    KLog.eLog(e);
                }
            } else {
                // The toast text is the hint of the first empty field, taken from its view.
                ToastUtil.showToast(hintMessage);
            }
        }
    }

    @Override
    public void getWorkInfoSuccess(PageInfo<StudentWorkListBean> pageInfo) {
    }

    @Override
    public void getWorkInfoError(String message) {

    }

    @Override
    public void onIndustrySuccess(PageInfo<Dict> pageInfo) {
        // Names are rebuilt from content on each reply; if the reply is null or empty, content
        // keeps its earlier entries and the names are rebuilt from those.
        listIndustryData.clear();
        if (pageInfo != null) {
            List<Dict> content = pageInfo.getContent();
            if (content != null && (!content.isEmpty())) {
                this.content.clear();
                this.content.addAll(content);
            }
        }

        for (Dict item : this.content) {
            listIndustryData.add(item.getValue());
        }
        try {
            inputWorkInfoPersenter.getWorkInfo(studentId);
        } catch (JSONException e) {
            KLog.eLog(e);
        }

        // Shows the name whose key equals trade, so an edited entry displays its industry; with no
        // match the text is left as it is, and with several matches the last one wins.
        for (Dict item : this.content) {
            if(item.getKey() != null && item.getKey().equals(trade)){
                industryType.setText(item.getValue());
            }
        }
    }

    @Override
    public void onSaveSuccess(String message) {
        ToastUtil.showToast(message);
        // Closing returns to the list screen, whose onResume reloads the entries.
        finish();
    }

    @Override
    public void onSaveError(String message) {
        // The form stays open with its input, so the save can be retried.
        ToastUtil.showToast(message);
    }

    @Override
    public void onUpdateSuccess(String message) {
        ToastUtil.showToast(message);
        // Closing returns to the list screen, which reloads and shows the updated entry.
        finish();
    }

    @Override
    public void onUpdateError(String message) {
        // The form keeps its input after a failed update.
        ToastUtil.showToast(message);
    }

    @Override
    public void onDeleteSuccess(String message) {

    }

    @Override
    public void onDeleteError(String message) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_add_work;
    }
}
