/*
 * Lets the user enter or edit one foreign-language record: language, exam subject, score, level
 * and month obtained. initData asks the presenter for the option lists. Each of the three list
 * callbacks refills its list and then calls getLanguageInfo, which reads the intent extras, picks
 * add or edit mode and fills the form through setData. Three pickers are built on first use; each
 * reads one list, shows the chosen label and stores that entry's dictionary key in lanCategory,
 * lanSubject or lanLevel. The save button checks the form, sends one JSON object to the
 * presenter's save or update call, and closes the screen on success.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.lanInfoModel;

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
import com.yz.net.bean.apply.LanguageInfoListBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户点击新增语言水平，跳转进入用户录入语言等级情况界面
 */
public class AddLanguageActivity extends BaseActivity implements InputLanguageInfoView, View.OnClickListener {

    /**
     * Labels shown by the language picker; each one is added in the same loop as its Dict in
     * listLanTypeBean.
     */
    private final List<String> listLanType = new ArrayList<>();
    /**
     * Dicts whose keys become lanCategory; setData also searches them to show the label of an
     * edited record's language.
     */
    private final List<Dict> listLanTypeBean = new ArrayList<>();
    /**
     * Exam-subject options; the picker shows them and the chosen entry's key goes to lanSubject.
     */
    private final List<Dict> foreignTestType = new ArrayList<>();
    /**
     * Level options; the chosen entry's key goes to lanLevel.
     */
    private final List<Dict> languageLevel = new ArrayList<>();

    private InputLanguageInfoPersenter inputLanguageInfoPersenter;
    /**
     * True only when the intent carried a record under "data"; it makes the save button call
     * update instead of save.
     */
    private boolean isUpdate = false;
    private String studentId;
    /**
     * Id of the record being edited; it stays 0 for a new record and is sent as studentLanId in
     * both cases.
     */
    private int studentLanId;
    /**
     * Dictionary keys, not labels, are what the JSON carries; they start empty and change only
     * through a picker choice or setData.
     */
    private String lanCategory = "";
    private String lanSubject = "";
    private String lanLevel = "";
    /**
     * Epoch milliseconds of the chosen month, from the time picker or the edited record, sent as
     * getTime.
     */
    private long getTime;
    /**
     * Each picker is built once on first tap and kept, so later taps reuse the same view and only
     * refresh its data.
     */
    private TimePickerView mTimePickerView;
    private OptionsPickerView mLanguageTypeOptionsPickerView;
    private OptionsPickerView mExaminationSubjectsOptionsPickerView;
    private OptionsPickerView mLevelOptionsPickerView;

    private EditText grade;
    private TextView languageType;
    private TextView examinationSubjects; //考试科目
    private TextView level;
    private TextView time;

    @Override
    protected String setTitle() {
        return "外语水平";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_add_language;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopBarBackgroundWhite();
        findViewById(R.id.bt_save).setOnClickListener(this);
        level = findViewById(R.id.level);
        level.setOnClickListener(this);
        languageType = findViewById(R.id.languageType);
        languageType.setOnClickListener(this);
        examinationSubjects = findViewById(R.id.examinationSubjects);
        examinationSubjects.setOnClickListener(this);
        time = findViewById(R.id.time);
        time.setOnClickListener(this);
        // Free-text score, sent as lanGrade.
        grade = findViewById(R.id.schoolNameEn);

    }

    @Override
    protected void initData() {
        inputLanguageInfoPersenter = new InputLanguageInfoPersenter(new InputLanguageInfoInteractor(), this);
        // Starts the option-list requests; the form is only filled later, from the list callbacks,
        // which are the only callers of getLanguageInfo.
        inputLanguageInfoPersenter.getLanSelectList(); //获取语言类型
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard the score field may have opened, so it does not cover a picker.
        SoftKeyBoardListener.hideSoftKeyboard(v);
        int id = v.getId();
        if (id == R.id.languageType) {// 外语语种
            if (mLanguageTypeOptionsPickerView == null) {
                // The close and confirm handlers below read this field only when clicked, and by
                // then build() has returned and assigned it.
                mLanguageTypeOptionsPickerView = new OptionsPickerBuilder(activity,
                        ((options1, option2, options3, view) -> {
                            // options1 indexes both parallel lists, so their positions must match.
                            // A list that failed to load leaves nothing to choose.
                            if (listLanType.isEmpty()) return;
                            languageType.setText(listLanType.get(options1));
                            lanCategory = listLanTypeBean.get(options1).getKey();
                        })).
                        setLayoutRes(R.layout.pickerview_options_custom, v1 -> {
                            TextView tvTitle = v1.findViewById(R.id.tv_title);
                            tvTitle.setText("外语语种");
                            v1.findViewById(R.id.iv_close).setOnClickListener(v11 -> {
                                mLanguageTypeOptionsPickerView.dismiss();
                            });
                            // Confirm passes the highlighted row to the select callback above
                            // before closing; with outside taps disabled, these two buttons are
                            // the only way to close the picker.
                            v1.findViewById(R.id.tv_confirm).setOnClickListener(v12 -> {
                                mLanguageTypeOptionsPickerView.returnData();
                                mLanguageTypeOptionsPickerView.dismiss();
                            });
                        }).setOutSideCancelable(false).build();
            }
            // The data is set again on every show, so options that arrive after the picker was
            // built still appear.
            mLanguageTypeOptionsPickerView.setPicker(listLanType);
            mLanguageTypeOptionsPickerView.show();
        } else if (id == R.id.examinationSubjects) { //考试科目
            if (mExaminationSubjectsOptionsPickerView == null) {
                mExaminationSubjectsOptionsPickerView = new OptionsPickerBuilder(activity,
                        ((options1, option2, options3, view) -> {
                            if (foreignTestType.isEmpty()) return;
                            // The label is only shown; the key is what gets saved.
                            examinationSubjects.setText(foreignTestType.get(options1).getValue());
                            lanSubject = foreignTestType.get(options1).getKey();
                        })).
                        setLayoutRes(R.layout.pickerview_options_custom, v1 -> {
                            TextView tvTitle = v1.findViewById(R.id.tv_title);
                            tvTitle.setText("考试科目");
                            v1.findViewById(R.id.iv_close).setOnClickListener(v11 -> {
                                mExaminationSubjectsOptionsPickerView.dismiss();
                            });
                            v1.findViewById(R.id.tv_confirm).setOnClickListener(v12 -> {
                                mExaminationSubjectsOptionsPickerView.returnData();
                                mExaminationSubjectsOptionsPickerView.dismiss();
                            });
                        }).setOutSideCancelable(false).build();
            }
            mExaminationSubjectsOptionsPickerView.setPicker(foreignTestType);
            mExaminationSubjectsOptionsPickerView.show();
        } else if (id == R.id.level) { //等级情况
            if (mLevelOptionsPickerView == null) {
                mLevelOptionsPickerView = new OptionsPickerBuilder(activity,
                        ((options1, option2, options3, view) -> {
                            if (languageLevel.isEmpty()) return;
                            level.setText(languageLevel.get(options1).getValue());
                            lanLevel = languageLevel.get(options1).getKey();
                        })).
                        setLayoutRes(R.layout.pickerview_options_custom, v1 -> {
                            TextView tvTitle = v1.findViewById(R.id.tv_title);
                            tvTitle.setText("等级情况");
                            v1.findViewById(R.id.iv_close).setOnClickListener(v11 -> {
                                mLevelOptionsPickerView.dismiss();
                            });
                            v1.findViewById(R.id.tv_confirm).setOnClickListener(v12 -> {
                                mLevelOptionsPickerView.returnData();
                                mLevelOptionsPickerView.dismiss();
                            });
                        }).setOutSideCancelable(false).build();
            }
            mLevelOptionsPickerView.setPicker(languageLevel);
            mLevelOptionsPickerView.show();
        } else if (id == R.id.time) {
            if (mTimePickerView == null) {
                // Only year and month wheels are offered; the label shows "yyyy-MM" while the full
                // timestamp of the chosen date is kept for saving.
                mTimePickerView = new TimePickerBuilder(activity, (date, v13) -> {
                    getTime = date.getTime();
                    time.setText(DateTimeUtils.timeFormat("yyyy-MM", date.getTime()));
                }).setType(new boolean[]{true, true, false, false, false, false})
                        .setLabel("年", "月", "", "", "", "")
                        .setRangDate(DateTimeUtils.getStarTime(),
                                DateTimeUtils.getEndTime())
                        .setLayoutRes(R.layout.pickerview_time_custom, v14 -> {
                            TextView tvTitle = v14.findViewById(R.id.tv_title);
                            tvTitle.setText("时间");
                            v14.findViewById(R.id.iv_close).setOnClickListener(v15 -> {
                                mTimePickerView.dismiss();
                            });
                            v14.findViewById(R.id.tv_confirm).setOnClickListener(v16 -> {
                                mTimePickerView.returnData();
                                mTimePickerView.dismiss();
                            });
                        }).build();
            }
            // The picker opens on today's date each time, not on the previous choice or the edited
            // record's month.
            mTimePickerView.setDate(Calendar.getInstance());
            mTimePickerView.show();
        } else if (id == R.id.bt_save) {
            // The checks run in form order, and the first empty field's hint becomes the toast;
            // with language and subject chosen but no score, the score field's hint is shown and
            // nothing is sent.
            String gradeText = BaseUtil.getTvText(grade);
            String tip = "";
            // Only the visible text is checked, so in edit mode a field whose key matched no
            // loaded Dict stays blank and blocks saving.
            if (TextUtils.isEmpty(BaseUtil.getTvText(languageType))) { //语言类型
                tip = BaseUtil.getTvHint(languageType);
            } else if (TextUtils.isEmpty(BaseUtil.getTvText(examinationSubjects))) { //考试科目
                tip = BaseUtil.getTvHint(examinationSubjects);
            } else if (TextUtils.isEmpty(gradeText)) {// 等级成绩
                tip = BaseUtil.getTvHint(grade);
            } else if (TextUtils.isEmpty(BaseUtil.getTvText(level))) {// 等级
                tip = BaseUtil.getTvHint(level);
            } else if (TextUtils.isEmpty(BaseUtil.getTvText(time))) {// 时间
                tip = BaseUtil.getTvHint(time);
            }
            if (TextUtils.isEmpty(tip)) {
                try {
                    // Add and update send the same fields; a new record sends studentLanId 0.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("studentId", studentId);
                    jsonObject.put("studentLanId", studentLanId);
                    jsonObject.put("lanCategory", lanCategory);
                    jsonObject.put("lanSubject", lanSubject);
                    jsonObject.put("lanGrade", gradeText); //等级成绩
                    jsonObject.put("lanLevel", lanLevel);
                    jsonObject.put("getTime", getTime); //获得时间
                    if (isUpdate) {
                        inputLanguageInfoPersenter.updateLanguageInfo(jsonObject);
                    } else {
                        inputLanguageInfoPersenter.saveLanguageInfo(jsonObject);
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged: nothing is sent and no toast appears.
                    KLog.eLog(e);
                }
            } else {
                ToastUtil.showToast(tip);
            }
        }
    }

    /**
     * Copies a record into the form. Keys are stored directly, but labels come from whichever
     * option lists have loaded, so a field whose list is still empty stays blank until a later
     * list callback calls this again.
     */
    private void setData(LanguageInfoListBean data) {
        if (data != null) {
            // An edited record supplies its own student id, which replaces the value read from the
            // extras just before.
            studentId = String.valueOf(data.getStudentId());
            getTime = data.getGetTime(); //获取时间
            studentLanId = data.getStudentLanId(); //外语水平记录id
            lanCategory = data.getLanCategory(); //语言
            // Every Dict with a matching key sets the text, so with duplicate keys the last one
            // wins; if nothing matches, the text is left as it was.
            for (Dict dict : listLanTypeBean) {
                if (dict.getKey().equals(lanCategory)) {
                    languageType.setText(dict.getValue());
                }
            }
            lanSubject = data.getLanSubject(); //考试科目
            for (Dict dict : foreignTestType) {
                if (dict.getKey().equals(lanSubject)) {
                    examinationSubjects.setText(dict.getValue());
                }
            }
            // The score is copied straight into the editable field.
            grade.setText(data.getLanGrade()); // 等级成绩

            lanLevel = data.getLanLevel(); //等级证书
            for (Dict dict : languageLevel) {
                if (dict.getKey().equals(lanLevel)) {
                    level.setText(dict.getValue());
                }
            }
            // Shows the record's month; getTime already holds the same timestamp for saving.
            time.setText(DateTimeUtils.timeFormat("yyyy-MM", data.getGetTime()));//时间
        }
    }

    @Override
    public void onSaveSuccess(String message) {
        // After a successful save the screen closes and returns to the list, which requests its
        // records again in onResume.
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

    @Override
    public void onLanguageTypeSuccess(PageInfo<Dict> listBeans) {
        // A null page or empty content leaves the label list empty, and the picker callback then
        // ignores a confirm.
        listLanType.clear();
        if (listBeans != null) {
            List<Dict> listBean = listBeans.getContent();
            if (listBean != null && !listBean.isEmpty()) {
                for (Dict dict : listBean) {
                    listLanType.add(dict.getValue());
                    listLanTypeBean.add(dict);
                }
            }
        }
        // Refilling the form here lets the language label appear once its list has arrived.
        getLanguageInfo();
    }

    /**
     * 请求外语信息，并读取传入的待编辑数据
     */
    private void getLanguageInfo() {
        // Extras are read on every call, so isUpdate and the form always follow what the intent
        // carries, and the request below already has the student id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When editing, the extras carry only "data", so this is null until setData sets the
            // id from the record.
            studentId = extras.getString("studentId");
            LanguageInfoListBean data = (LanguageInfoListBean) extras.getSerializable("data");
            if (data != null) {
                isUpdate = true;
                setData(data);
            } else {
                // Extras without a record mean add mode.
                isUpdate = false;
            }
        } else {
            // No extras at all also means add mode.
            isUpdate = false;
        }
        try {
            inputLanguageInfoPersenter.getLanguageInfo(studentId); //刷新外语
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onForeignTestTypSuccess(PageInfo<Dict> listBeans) {
        // Same refill as the language list, followed by a form refill so the subject label can be
        // matched.
        foreignTestType.clear();
        if (listBeans != null) {
            List<Dict> listBean = listBeans.getContent();
            if (listBean != null && !listBean.isEmpty()) {
                foreignTestType.addAll(listBean);
            }
        }
        getLanguageInfo();
    }

    @Override
    public void onLevelSuccess(PageInfo<Dict> listBeans) {
        // Same refill for levels, followed by a form refill so the level label can be matched.
        languageLevel.clear();
        if (listBeans != null) {
            List<Dict> listBean = listBeans.getContent();
            if (listBean != null && !listBean.isEmpty()) {
                languageLevel.addAll(listBean);
            }
        }
        getLanguageInfo();
    }

    @Override
    public void getLanguageInfoError(String message) {
    }

    @Override
    public void getLanguageInfoSuccess(PageInfo<LanguageInfoListBean> listBeans) {
    }
}
