/*
 * Screen for entering or editing a student's personal details, acting as the view for
 * InputStudentPersenter. initData creates the presenter and requests the nationality, education,
 * working-life and channel-code dictionaries. When the education list arrives, the student record
 * is requested, and a record with a nonzero ID fills the form and switches it to update mode.
 * Picker callbacks and the three-level area popup write both the displayed text and the fields
 * that saving sends (sex, country, education, channelCode and the area ID arrays). Saving checks
 * the required fields, builds a JSONObject, and then either updates the loaded record or looks the
 * student number up first to choose between update-and-bind and a fresh save.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.yz.base.util.SpUtil;
import com.yz.base.util.ToastUtil;
import com.yz.net.HttpRequest;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.city.CityBean;
import com.yz.net.bean.user.Student;
import com.yz.net.callback.HttpCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives presenter callbacks through InputStudentInfoView, and also handles clicks,
 * student-number text changes, popup dismissal and area list taps itself, so one instance serves
 * as the listener for all of these.
 */
public class InputPersonalInfoActivity extends BaseActivity implements InputStudentInfoView, View.OnClickListener,
        TextWatcher, PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

    /**
     * Dict entries from getCountrySuccess: the value is shown in spinnerCountry and the key is
     * what is stored in country and sent.
     */
    private final ArrayList<Dict> nationalityList = new ArrayList<>();
    /**
     * Filled by getEducationSuccess; as with nationality, the value is displayed and the key goes
     * into education.
     */
    private final ArrayList<Dict> educationList = new ArrayList<>();
    /**
     * Raw dictionary entries for channel codes, kept alongside channelCodeList, which is rebuilt
     * from their keys.
     */
    private final ArrayList<Dict> channelCodeDictList = new ArrayList<>();
    /**
     * Only the keys of channelCodeDictList, in the same order, so a picker index maps straight to
     * a key.
     */
    private final ArrayList<String> channelCodeList = new ArrayList<>();
    /**
     * Order is significant: index 0 is 女 and index 1 is 男, and the picked index becomes sex, which
     * matches the "0" → 女 mapping used when a record is loaded.
     */
    private final ArrayList<String> sexList = new ArrayList<>();
    /**
     * Area IDs in the order [province, city, county], not display text. An empty string means
     * that level was not picked. The popup's confirm button writes into these arrays.
     */
    private final String[] bornCityIds = {"", "", ""};
    /**
     * Same [province, city, county] layout as bornCityIds, written by the residence chooser
     * (citeCode 2).
     */
    private final String[] liveCityIds = {"", "", ""};
    /**
     * Each of these three lists is filled alongside its adapter from the same response, so a
     * ListView position indexes the matching CityBean in onItemClick.
     */
    private final List<CityBean> provinceList = new ArrayList<>();
    private final List<CityBean> cityList = new ArrayList<>();
    private final List<CityBean> countyList = new ArrayList<>();
    private EditText studentMin;
    private EditText mobileText;
    private EditText studentIdCard;
    private EditText contactAddressText;
    private EditText contactAddressEnText;
    private EditText declarantText;
    private EditText declarantEnText;
    private TextView studentNoText;
    private TextView channelCodeText;
    private TextView statementDateText;
    private TextView highSchoolGraduationYearText;
    private TextView spinnerEducation;
    private TextView spinnerSex;
    private TextView studentName;
    private TextView birthText;
    private TextView selectBornCity;
    private TextView selectLiveCity;
    private TextView spinnerCountry;
    /**
     * Last record passed to getStudentInfoSuccess; in update mode its studentId is added to the
     * saved JSON.
     */
    private Student data;
    private EditText studentXin;
    private OptionsPickerView mChannelOptionsPickerView;
    private OptionsPickerView mSexOptionsPickerView;
    private TimePickerView mBirthTimePickerView;
    private TimePickerView mHighSchoolGraduationTimePickerView;
    private TimePickerView mStatementTimePickerView;
    private OptionsPickerView mEducationOptionsPickerView;
    private OptionsPickerView mCountryOptionsPickerView;
    private InputStudentPersenter inputStudentPersenter;
    /**
     * Set true only when getStudentInfoSuccess gets a record with a nonzero ID. It chooses between
     * the direct update and the lookup-by-number save path, and it stops onTextChanged from
     * prefilling.
     */
    private boolean isUpdate = false;

    @Override
    protected int getLayoutRes() {
        //设置软键盘弹出模式为ADJUST_PAN
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return R.layout.activity_input_personal_info;
    }

    @Override
    protected String setTitle() {
        return "个人信息";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Every picker-style field sends its click to onClick, and the student number field
        // registers this activity as its TextWatcher so typing reaches onTextChanged.
        setTopBarBackgroundWhite();
        findViewById(R.id.bt_save).setOnClickListener(this);
        channelCodeText = findViewById(R.id.channelCodeText);
        spinnerSex = findViewById(R.id.spinnerSex);
        statementDateText = findViewById(R.id.statementDateText);
        birthText = findViewById(R.id.birthText);
        highSchoolGraduationYearText = findViewById(R.id.highSchoolGraduationYearText);
        spinnerCountry = findViewById(R.id.spinnerCountry);
        spinnerEducation = findViewById(R.id.spinnerEducation);
        selectBornCity = findViewById(R.id.selectBornCity);
        selectLiveCity = findViewById(R.id.selectLiveCity);
        channelCodeText.setOnClickListener(this);
        spinnerSex.setOnClickListener(this);
        statementDateText.setOnClickListener(this);
        birthText.setOnClickListener(this);
        highSchoolGraduationYearText.setOnClickListener(this);
        spinnerCountry.setOnClickListener(this);
        spinnerEducation.setOnClickListener(this);
        selectBornCity.setOnClickListener(this);
        selectLiveCity.setOnClickListener(this);
        studentNoText = findViewById(R.id.studentNoText);
        studentNoText.addTextChangedListener(this);
        studentName = findViewById(R.id.studentName);
        studentXin = findViewById(R.id.studentXin);
        studentMin = findViewById(R.id.studentMin);
        mobileText = findViewById(R.id.mobileText);
        studentIdCard = findViewById(R.id.studentIdCard);
        channelCodeText = findViewById(R.id.channelCodeText);
        contactAddressText = findViewById(R.id.contactAddressText);
        contactAddressEnText = findViewById(R.id.contactAddressEnText);
        declarantText = findViewById(R.id.declarantText);
        declarantEnText = findViewById(R.id.declarantEnText);
    }

    @Override
    protected void initData() {
        sexList.add("女");
        sexList.add("男");
        // The presenter needs this activity as its view, so every list and record request below
        // reports back through the callbacks further down.
        inputStudentPersenter = new InputStudentPersenter(new InputStudentInfoInteractor(), this);
        try {
            inputStudentPersenter.getCountry();
            // getEducationSuccess is what then requests the student record, so loading the record
            // waits for the education keys needed to show its education text.
            inputStudentPersenter.getEducation();
            inputStudentPersenter.getWorkingLife();
            inputStudentPersenter.getChannelCode();
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onClick(View v) {
        //隐藏软键盘
        SoftKeyBoardListener.hideSoftKeyboard(v);
        // Each branch is picked by view ID. Most pickers are built once on the first tap and
        // reused afterwards.
        int i = v.getId();
        if (i == R.id.channelCodeText) {
            if (mChannelOptionsPickerView == null) {
                // The custom layout's confirm button calls returnData, which delivers the selected
                // index to this callback; the close button only dismisses, so nothing changes.
                mChannelOptionsPickerView = new OptionsPickerBuilder(activity, (options1, options2, options3, v1) -> {
                    // channelCodeList holds Dict keys, so the key itself is both displayed and
                    // sent as channelCode. A list that failed to load leaves nothing to choose.
                    if (channelCodeList.isEmpty()) return;
                    String channel = channelCodeList.get(options1);
                    channelCode = channel;
                    channelCodeText.setText(channel);
                }).setLayoutRes(R.layout.pickerview_options_custom, v12 -> {
                    ((TextView) v12.findViewById(R.id.tv_title)).setText("学员编号");
                    v12.findViewById(R.id.iv_close).setOnClickListener(v13 -> mChannelOptionsPickerView.dismiss());
                    v12.findViewById(R.id.tv_confirm).setOnClickListener(v14 -> {
                        mChannelOptionsPickerView.returnData();
                        mChannelOptionsPickerView.dismiss();
                    });
                }).setOutSideCancelable(false).build();
            }
            // The list is set again on every show, so codes that arrived after the picker was
            // built still appear.
            mChannelOptionsPickerView.setPicker(channelCodeList);
            mChannelOptionsPickerView.show();
        } else if (i == R.id.spinnerSex) {      //性别
            if (mSexOptionsPickerView == null) {
                mSexOptionsPickerView = new OptionsPickerBuilder(activity, (options1, option2, options3, v1) -> {
                    spinnerSex.setText(sexList.get(options1));
                    // The index, not the label, is stored: picking 男 at index 1 sets sex to "1".
                    sex = String.valueOf(options1);
                }).setLayoutRes(R.layout.pickerview_options_custom, v13 -> {
                    ((TextView) v13.findViewById(R.id.tv_title)).setText("性别");
                    v13.findViewById(R.id.iv_close).setOnClickListener(v14 -> mSexOptionsPickerView.dismiss());
                    v13.findViewById(R.id.tv_confirm).setOnClickListener(v15 -> {
                        mSexOptionsPickerView.returnData();
                        mSexOptionsPickerView.dismiss();
                    });
                }).setOutSideCancelable(false).build();
            }
            mSexOptionsPickerView.setPicker(sexList);
            mSexOptionsPickerView.show();
        } else if (i == R.id.birthText) {        //生日
            if (mBirthTimePickerView == null) {
                // Only the year, month and day columns are shown, and the date is written back as
                // text such as 2001-05-09, which save later reads from birthText.
                mBirthTimePickerView = new TimePickerBuilder(activity, (date, v12) -> birthText.setText(DateTimeUtils.dateToTime("yyyy-MM-dd", date)))
                        .setOutSideCancelable(false)
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "")
                        .setLayoutRes(R.layout.pickerview_time_custom, v13 -> {
                            ((TextView) v13.findViewById(R.id.tv_title)).setText("生日");
                            v13.findViewById(R.id.iv_close).setOnClickListener(v14 -> mBirthTimePickerView.dismiss());
                            v13.findViewById(R.id.tv_confirm).setOnClickListener(v15 -> {
                                mBirthTimePickerView.returnData();
                                mBirthTimePickerView.dismiss();
                            });
                        }).build();
            }
            mBirthTimePickerView.show();
        } else if (i == R.id.highSchoolGraduationYearText) {        //高中毕业年份
            if (mHighSchoolGraduationTimePickerView == null) {
                // Shows only a year column, so the field receives four-digit text formatted with
                // yyyy.
                mHighSchoolGraduationTimePickerView = new TimePickerBuilder(activity, (date, v13) -> highSchoolGraduationYearText.setText(DateTimeUtils.dateToTime("yyyy", date)))
                        .setOutSideCancelable(false)
                        .setType(new boolean[]{true, false, false, false, false, false})
                        .setLabel("年", "", "", "", "", "")
                        .setLayoutRes(R.layout.pickerview_time_custom, v1314 -> {
                            ((TextView) v1314.findViewById(R.id.tv_title)).setText("高中毕业年份");
                            v1314.findViewById(R.id.iv_close).setOnClickListener(v1315 -> mHighSchoolGraduationTimePickerView.dismiss());
                            v1314.findViewById(R.id.tv_confirm).setOnClickListener(v1316 -> {
                                mHighSchoolGraduationTimePickerView.returnData();
                                mHighSchoolGraduationTimePickerView.dismiss();
                            });
                        }).build();
            }
            mHighSchoolGraduationTimePickerView.show();
        } else if (i == R.id.spinnerCountry) {        //国籍
            if (mCountryOptionsPickerView == null) {
                // Like education, this keeps the key for saving and shows the value, and it
                // returns early if the nationality list never loaded.
                mCountryOptionsPickerView = new OptionsPickerBuilder(activity, (options1, options2, options3, v1) -> {
                    if (nationalityList.isEmpty()) return;
                    spinnerCountry.setText(nationalityList.get(options1).getValue());
                    country = nationalityList.get(options1).getKey();
                }).setLayoutRes(R.layout.pickerview_options_custom, v13 -> {
                    ((TextView) v13.findViewById(R.id.tv_title)).setText("国籍");
                    v13.findViewById(R.id.iv_close).setOnClickListener(v14 -> mCountryOptionsPickerView.dismiss());
                    v13.findViewById(R.id.tv_confirm).setOnClickListener(v15 -> {
                        mCountryOptionsPickerView.returnData();
                        mCountryOptionsPickerView.dismiss();
                    });
                }).setOutSideCancelable(false).build();
            }
            mCountryOptionsPickerView.setPicker(nationalityList);
            mCountryOptionsPickerView.show();
        } else if (i == R.id.spinnerEducation) {       //最高学历
            // Unlike the other pickers, this one is built anew on every tap, so the field is
            // overwritten each time.
            mEducationOptionsPickerView = new OptionsPickerBuilder(activity, (options1, options2, options3, v1) -> {
                if (educationList.isEmpty()) return;
                spinnerEducation.setText(educationList.get(options1).getValue());
                education = educationList.get(options1).getKey();
            }).setLayoutRes(R.layout.pickerview_options_custom, v13 -> {
                ((TextView) v13.findViewById(R.id.tv_title)).setText("最高学历");
                v13.findViewById(R.id.iv_close).setOnClickListener(v14 -> mEducationOptionsPickerView.dismiss());
                v13.findViewById(R.id.tv_confirm).setOnClickListener(v15 -> {
                    mEducationOptionsPickerView.returnData();
                    mEducationOptionsPickerView.dismiss();
                });
            }).setOutSideCancelable(false).build();
            mEducationOptionsPickerView.setPicker(educationList);
            mEducationOptionsPickerView.show();
        } else if (i == R.id.selectBornCity) {
            // The last argument tells the confirm handler which stored value to clear: 1 for
            // birthplace, 2 for residence.
            selectCity(selectBornCity, bornCityIds, 1);
        } else if (i == R.id.selectLiveCity) {
            selectCity(selectLiveCity, liveCityIds, 2);
        } else if (i == R.id.bt_save) {
            try {
                // Only these four texts and the country and birthplace labels are required. Every
                // other field may be empty and is sent as it stands.
                final String studentNo = BaseUtil.getTvText(studentNoText);
                final String studentName = BaseUtil.getTvText(this.studentName);
                final String birth = BaseUtil.getTvText(birthText);
                final String mobile = BaseUtil.getTvText(mobileText);
                final String msg;
                // The first empty field in this order names the toast. If both the number and the
                // birthday are empty, the message is 请填写学员编号.
                if (TextUtils.isEmpty(studentNo))
                    msg = "学员编号";
                else if (TextUtils.isEmpty(studentName))
                    msg = "姓名";
                else if (TextUtils.isEmpty(birth))
                    msg = "生日";
                else if (TextUtils.isEmpty(mobile))
                    msg = "手机号";
                else if (TextUtils.isEmpty(BaseUtil.getTvText(spinnerCountry)))
                    msg = "国籍";
                else if (TextUtils.isEmpty(BaseUtil.getTvText(selectBornCity)))
                    msg = "出生地址";
                else
                    msg = "";
                if (TextUtils.isEmpty(msg)) {
                    final JSONObject jsonObject = new JSONObject();
                    // bornCity is sent only when bornCityPrevious is null or empty, that is, when
                    // no stored value was loaded or the chooser's confirm cleared it. Otherwise
                    // the key is left out of the JSON.
                    if (TextUtils.isEmpty(bornCityPrevious)) {
                        JSONArray jsonArray;
                        // Unpicked trailing levels are cut before conversion. With no city the
                        // array goes through deleteStrWithIndex at index 2 and then 1; with a city
                        // but no county it goes through index 2 only.
                        if (TextUtils.isEmpty(bornCityIds[1])) {
                            final String text = Arrays.toString(BaseUtil.deleteStrWithIndex(BaseUtil.deleteStrWithIndex(bornCityIds, 2), 1));
                            jsonArray = new JSONArray(text);
                        } else {
                            if (TextUtils.isEmpty(bornCityIds[2])) {
                                final String text = Arrays.toString(BaseUtil.deleteStrWithIndex(bornCityIds, 2));
                                jsonArray = new JSONArray(text);
                            } else {
                                // With all three levels set, e.g. {"11","1101","110101"},
                                // Arrays.toString gives [11, 1101, 110101] without quotes, and
                                // JSONArray reads those three tokens.
                                final String text = Arrays.toString(bornCityIds);
                                jsonArray = new JSONArray(text);
                            }
                        }
                        final StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("[");
                        // Re-quotes every element and joins them with commas, so the three IDs
                        // above become ["11","1101","110101"]. An empty array yields [].
                        for (int num = 0; num < jsonArray.length(); num++) {
                            if (num != jsonArray.length() - 1) {
                                stringBuilder.append("\"");
                                stringBuilder.append(jsonArray.get(num).toString());
                                stringBuilder.append("\"");
                                stringBuilder.append(",");
                            } else {
                                stringBuilder.append("\"");
                                stringBuilder.append(jsonArray.get(num).toString());
                                stringBuilder.append("\"");
                            }
                        }
                        stringBuilder.append("]");
                        // The value is put as a string holding JSON array text, not as a nested
                        // JSONArray.
                        jsonObject.put("bornCity", stringBuilder.toString());
                    }
                    // Same rule and trimming as bornCity, applied to liveCityPrevious and
                    // liveCityIds.
                    if (TextUtils.isEmpty(liveCityPrevious)) {
                        JSONArray jsonArray;
                        if (TextUtils.isEmpty(liveCityIds[1])) {
                            final String text = Arrays.toString(BaseUtil.deleteStrWithIndex(BaseUtil.deleteStrWithIndex(liveCityIds, 2), 1));
                            jsonArray = new JSONArray(text);
                        } else {
                            if (TextUtils.isEmpty(liveCityIds[2])) {
                                final String text = Arrays.toString(BaseUtil.deleteStrWithIndex(liveCityIds, 2));
                                jsonArray = new JSONArray(text);
                            } else {
                                final String text = Arrays.toString(liveCityIds);
                                jsonArray = new JSONArray(text);
                            }
                        }
                        final StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("[");
                        for (int num = 0; num < jsonArray.length(); num++) {
                            if (num != jsonArray.length() - 1) {
                                stringBuilder.append("\"");
                                stringBuilder.append(jsonArray.get(num).toString());
                                stringBuilder.append("\"");
                                stringBuilder.append(",");
                            } else {
                                stringBuilder.append("\"");
                                stringBuilder.append(jsonArray.get(num).toString());
                                stringBuilder.append("\"");
                            }
                        }
                        stringBuilder.append("]");
                        jsonObject.put("liveCity", stringBuilder.toString());
                    }
                    jsonObject.put("studentNo", studentNo);
                    jsonObject.put("studentName", studentName);
                    jsonObject.put("surname", BaseUtil.getTvText(studentXin));
                    jsonObject.put("theName", BaseUtil.getTvText(studentMin));
                    // sex, country, education and channelCode come from the pickers or the loaded
                    // record and may still be "" if never chosen. A null taken from a record makes
                    // org.json's put drop that key.
                    jsonObject.put("studentSex", sex);
                    jsonObject.put("country", country);
                    jsonObject.put("idCard", BaseUtil.getTvText(studentIdCard));
                    jsonObject.put("education", education);
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("birth", birth);
                    jsonObject.put("channelCode", channelCode);
                    jsonObject.put("contactAddress", BaseUtil.getTvText(contactAddressText));
                    jsonObject.put("contactAddressEn", BaseUtil.getTvText(contactAddressEnText));
                    jsonObject.put("highSchoolGraduationYear", BaseUtil.getTvText(highSchoolGraduationYearText));
                    // In update mode the loaded record's ID identifies what to overwrite. The ID
                    // is skipped only if data is null.
                    if (isUpdate) {      //是否更新数据
                        if (data != null)
                            jsonObject.put("studentId", data.getStudentId());
                        inputStudentPersenter.updateStudentInfo(jsonObject);
                    } else {
                        // Without a loaded record, the number is looked up first so an existing
                        // student is updated rather than saved twice.
                        saveByStudentNo(studentNo, jsonObject);
                    }
                } else {
                    ToastUtil.showToast("请填写" + msg);
                }
            } catch (Exception e) {
                KLog.eLog(e);
            }
        } else if (i == R.id.statementDateText) {
            if (mStatementTimePickerView == null) {
                // Same configuration as the birthday picker, writing yyyy-MM-dd text into
                // statementDateText.
                mStatementTimePickerView = new TimePickerBuilder(activity, (date, v12) -> statementDateText.setText(DateTimeUtils.dateToTime("yyyy-MM-dd", date)))
                        .setOutSideCancelable(false)
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "")
                        .setLayoutRes(R.layout.pickerview_time_custom, v13 -> {
                            ((TextView) v13.findViewById(R.id.tv_title)).setText("声明日期");
                            v13.findViewById(R.id.iv_close).setOnClickListener(v14 -> mStatementTimePickerView.dismiss());
                            v13.findViewById(R.id.tv_confirm).setOnClickListener(v15 -> {
                                mStatementTimePickerView.returnData();
                                mStatementTimePickerView.dismiss();
                            });
                        }).build();
            }
            mStatementTimePickerView.show();
        }
    }

    /**
     * Only empty values change anything: the view's hint turns red, and non-empty values leave the
     * hint colour as it was.
     */
    private void setColor(String str, TextView view) {
        if (TextUtils.isEmpty(str)) {
            view.setHintTextColor(Color.RED);
        }
    }

    /**
     * Popup, lists and adapters are replaced on every selectCity call, so these fields always
     * refer to the popup that is currently open.
     */
    private PopupWindow popWindow;
    private ListView listProvince;
    private ListView listCity;
    private ListView listCounty;
    private ArrayAdapter<String> provinceAdapter;
    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> countyAdapter;
    /**
     * Names from the current pick, joined without a separator into the label on confirm; an
     * unpicked level stays "" and adds nothing.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    /**
     * IDs from the current pick. provinceAreaId is null until the first selectCity call, which
     * sets all three to "".
     */
    private String provinceAreaId;
    private String cityAreaId;
    private String countyAreaId;
    /**
     * Values that save sends: dictionary keys for country and education, and the picker index as
     * text for sex.
     */
    private String country = "";
    private String education = "";
    private String sex = "";

    /**
     * Opens a three-level area chooser covering the full width and a third of the screen height.
     * The popup and adapters are recreated on each call, and the chosen names and IDs, kept in
     * shared fields, start empty on each opening, so nothing carries over between birthplace and
     * residence.
     */
    private void selectCity(TextView selectCityView, String[] saveCityId, int citeCode) {
        province = city = county = "";
        provinceAreaId = cityAreaId = countyAreaId = "";
        // The first child of the content frame is the popup's anchor for showAtLocation.
        final ViewGroup parentView = findViewById(android.R.id.content);
        final View rootView = parentView.getChildAt(0);
        final View view = View.inflate(activity, R.layout.popup_selectcity, null);
        // Full width and a third of the height: a 1080×1920 screen gives a 1080×640 popup at the
        // bottom.
        popWindow = new PopupWindow(view, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels / 3);
        popWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(false);   //点击外部不消失
        // Translucent black backdrop behind the lists; 0x30 is the alpha byte.
        final ColorDrawable colorD = new ColorDrawable(0x30000000);    //背景颜色
        popWindow.setBackgroundDrawable(colorD);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window while the popup is open; onDismiss sets alpha back to 1.
        lp.alpha = 0.7f;        //设置透明度0.7
        getWindow().setAttributes(lp);
        // Every way of closing the popup, including cancel and confirm, goes through onDismiss, so
        // the dimming is always undone.
        popWindow.setOnDismissListener(this);
        popWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        listProvince = view.findViewById(R.id.listProvince);
        listCity = view.findViewById(R.id.listCity);
        listCounty = view.findViewById(R.id.listCounty);
        provinceAdapter = new ArrayAdapter<>(this, com.bumptech.glide.R.layout.support_simple_spinner_dropdown_item);
        listProvince.setAdapter(provinceAdapter);
        cityAdapter = new ArrayAdapter<>(this, com.bumptech.glide.R.layout.support_simple_spinner_dropdown_item);
        listCity.setAdapter(cityAdapter);
        countyAdapter = new ArrayAdapter<>(this, com.bumptech.glide.R.layout.support_simple_spinner_dropdown_item);
        listCounty.setAdapter(countyAdapter);
        // All three lists share onItemClick, which tells them apart by comparing the parent with
        // these fields.
        listProvince.setOnItemClickListener(this);
        listCity.setOnItemClickListener(this);
        listCounty.setOnItemClickListener(this);
        try {
            // Only provinces are requested here; cities and counties follow from taps in
            // onItemClick.
            inputStudentPersenter.getProvince();
        } catch (JSONException e) {
            KLog.eLog(e);
        }
        // Cancel leaves the label and saveCityId untouched, so the previous choice stays in place.
        view.findViewById(R.id.cancel).setOnClickListener(v -> popWindow.dismiss());
        // Confirm clears the matching stored value, so the next save sends these new IDs instead
        // of leaving the field out. With no province picked it only closes the popup.
        view.findViewById(R.id.determine).setOnClickListener(v -> {
            if (TextUtils.isEmpty(provinceAreaId)) {
                popWindow.dismiss();
                return;
            }
            if (citeCode == 1) {
                bornCityPrevious = "";
            }
            if (citeCode == 2) {
                liveCityPrevious = "";
            }
            // Unpicked levels add nothing to the label because their names were reset to "".
            selectCityView.setText(province + city + county);
            // An unpicked city or county is stored as "", which the save code uses to trim the
            // array.
            saveCityId[0] = provinceAreaId;
            saveCityId[1] = cityAreaId;
            saveCityId[2] = countyAreaId;
            popWindow.dismiss();
        });
    }

    /**
     * Posts the student number to the lookup service and lets the answer decide the save path. A
     * successful lookup means the student exists, so the record is updated and bound; an error
     * means it doesn't, so it is saved as new.
     */
    private void saveByStudentNo(String studentNo, JSONObject jsonObject) throws JSONException {      //根据学员编号获取学员信息
        final JSONObject params = new JSONObject();
        params.put("studentNo", studentNo);
        //获取学员信息
        final String url = "https://service.edu-platform.example/biz/student/info-pram";
        HttpRequest.getRequest()
                .postJson(url, params, new HttpCallback<Student>() {
                    @Override
                    public void onSuccess(Result<Student> result) {
                        try {
                            // studentId is added only when the lookup returns data. The update
                            // below runs either way, using the same JSON object.
                            final Student studentInfo = result.getData();
                            if (studentInfo != null)
                                jsonObject.put("studentId", studentInfo.getStudentId());
                        } catch (JSONException e) {
                            KLog.eLog(e);
                        }
                        // The update is started before the bind. Both receive the same JSON
                        // object, which already contains studentId when one was found.
                        inputStudentPersenter.updateStudentInfo(jsonObject);
                        try {
                            inputStudentPersenter.bindStudent(jsonObject);
                        } catch (JSONException e) {
                            KLog.eLog(e);
                        }
                    }

                    @Override
                    public void onError(Result<Student> result) {
                        // Any lookup failure, not just an unknown number, ends in saving a new
                        // record.
                        inputStudentPersenter.saveStudentInfo(jsonObject);
                    }
                });
    }

    /**
     * Uses the same lookup as saveByStudentNo to copy a matching record into the form while the
     * number is typed. It does not touch studentNoText, isUpdate, the stored area values or the
     * area labels, and lookup errors are ignored.
     */
    private void prefillByStudentNo(String studentNo) throws JSONException {      //根据学员编号获取学员信息
        final JSONObject params = new JSONObject();
        params.put("studentNo", studentNo);
        final String url = "https://service.edu-platform.example/biz/student/info-pram";
        HttpRequest.getRequest()
                .postJson(url, params, new HttpCallback<Student>() {
                    @Override
                    public void onSuccess(Result<Student> result) {
                        final Student studentInfo = result.getData();
                        if (studentInfo != null) {
                            studentName.setText(studentInfo.getStudentName());
                            studentXin.setText(studentInfo.getSurname());
                            studentMin.setText(studentInfo.getTheName());
                            mobileText.setText(studentInfo.getMobile());
                            birthText.setText(studentInfo.getBirth());
                            contactAddressText.setText(studentInfo.getContactAddress());
                            contactAddressEnText.setText(studentInfo.getContactAddressEn());
                            declarantText.setText(studentInfo.getDeclarant());
                            declarantEnText.setText(studentInfo.getDeclarantEn());
                            // The stored statement date is reformatted to yyyy-MM-dd for display.
                            statementDateText.setText(DateTimeUtils.timeFormat("yyyy-MM-dd", studentInfo.getStatementDate()));
                            highSchoolGraduationYearText.setText(studentInfo.getHighSchoolGraduationYear());
                            sex = studentInfo.getStudentSex();
                            if (!TextUtils.isEmpty(sex))
                                spinnerSex.setText(sex.equals("0") ? "女" : "男");
                            country = studentInfo.getCountry();
                            // The loop does not stop at a match, so with duplicate keys the last
                            // one wins. If the nationality list hasn't loaded yet, the text stays
                            // as it was.
                            for (Dict dict : nationalityList) {
                                if (dict.getKey().equals(country))
                                    spinnerCountry.setText(dict.getValue());
                            }
                            studentIdCard.setText(studentInfo.getIdCard());      //学员id(身份证)
                            education = studentInfo.getEducation();
                            if (!TextUtils.isEmpty(education)) {
                                for (Dict dict : educationList) {
                                    if (dict.getKey().equals(education))
                                        spinnerEducation.setText(dict.getValue());
                                }
                            }
                            channelCode = studentInfo.getChannelCode();
                            channelCodeText.setText(channelCode);
                        }
                    }

                    @Override
                    public void onError(Result<Student> result) {

                    }
                });
    }

    @Override
    public void getStudentInfoSuccess(Student data) {        //获取学员信息
        // A nonzero studentId marks an existing record; a null record or an ID of 0 keeps the form
        // in create mode.
        this.data = data;
        if (data != null && data.getStudentId() != 0) {
            isUpdate = true;
            // The isSubmit flag in the apply preferences controls whether empty required values
            // are flagged. setColor runs before the text is set, so it only affects fields the
            // record leaves empty.
            boolean isSubmit = SpUtil.getSp("apply").getBoolean("isSubmit", false);
            if (isSubmit) {
                setColor(this.data.getChannelCode(), channelCodeText);
                setColor(this.data.getSurname(), studentXin);
                setColor(this.data.getTheName(), studentMin);
                setColor(this.data.getStudentSex(), spinnerSex);
                setColor(this.data.getEducation(), spinnerEducation);
                setColor(this.data.getHighSchoolGraduationYear(), highSchoolGraduationYearText);
                setColor(this.data.getBirth(), birthText);
                setColor(this.data.getCountry(), spinnerCountry);
                setColor(this.data.getBornCityText(), selectBornCity);
                setColor(this.data.getLiveCityText(), selectLiveCity);
                setColor(this.data.getContactAddress(), contactAddressText);
                setColor(this.data.getContactAddressEn(), contactAddressEnText);
                setColor(this.data.getMobile(), mobileText);
            }

            studentNoText.setText(this.data.getStudentNo());
            studentName.setText(this.data.getStudentName());
            studentXin.setText(this.data.getSurname());
            studentMin.setText(this.data.getTheName());
            mobileText.setText(this.data.getMobile());
            birthText.setText(this.data.getBirth());
            contactAddressText.setText(this.data.getContactAddress());
            contactAddressEnText.setText(this.data.getContactAddressEn());
            declarantText.setText(this.data.getDeclarant());
            declarantEnText.setText(this.data.getDeclarantEn());
            statementDateText.setText(DateTimeUtils.timeFormat("yyyy-MM-dd", this.data.getStatementDate()));
            highSchoolGraduationYearText.setText(this.data.getHighSchoolGraduationYear());
            // Keeps the stored area values. While they are non-empty, saving leaves bornCity and
            // liveCity out unless the chooser is confirmed again.
            bornCityPrevious = this.data.getBornCity();
            liveCityPrevious = this.data.getLiveCity();
            // The labels show the record's readable text, and the required-field check reads
            // selectBornCity, so a loaded birthplace passes it without reopening the chooser.
            selectBornCity.setText(this.data.getBornCityText());
            selectLiveCity.setText(this.data.getLiveCityText());
            sex = this.data.getStudentSex();
            if (!TextUtils.isEmpty(sex))
                spinnerSex.setText(sex.equals("0") ? "女" : "男");
            country = this.data.getCountry();
            for (Dict dict : nationalityList) {
                if (dict.getKey().equals(country))
                    spinnerCountry.setText(dict.getValue());
            }
            studentIdCard.setText(this.data.getIdCard());      //学员id(身份证)
            education = this.data.getEducation();
            // Unlike the prefill path, education is matched even when empty; a key that matches
            // nothing leaves the field's text unchanged.
            for (Dict dict : educationList) {
                if (dict.getKey().equals(education))
                    spinnerEducation.setText(dict.getValue());
            }
            channelCode = this.data.getChannelCode();
            channelCodeText.setText(channelCode);

        } else {
            isUpdate = false;
        }
    }

    @Override
    public void getCountrySuccess(PageInfo<Dict> data) {
        // Clears first so a repeated load can't duplicate entries. Null or empty data leaves the
        // list empty, and the country picker then does nothing on confirm.
        nationalityList.clear();
        if (data != null) {
            final List<Dict> list = data.getContent();
            if (list != null && !list.isEmpty()) {
                nationalityList.addAll(list);
            }
        }
    }

    @Override
    public void getEducationSuccess(PageInfo<Dict> data) {
        educationList.clear();
        if (data != null) {
            final List<Dict> list = data.getContent();
            if (list != null && !list.isEmpty()) {
                educationList.addAll(list);
            }
        }
        // Called whether or not education data arrived, so the student record is always requested
        // next.
        inputStudentPersenter.getStudentInfo();
    }

    @Override
    public void getProvinceSuccess(PageInfo<CityBean> data) {      //获取省份信息
        // All three adapters are cleared, because a new province list invalidates any shown cities
        // and counties. provinceList itself is replaced only when the new list is non-empty.
        provinceAdapter.clear();
        cityAdapter.clear();
        countyAdapter.clear();
        if (data != null) {
            final List<CityBean> list = data.getContent();
            if (list != null && !list.isEmpty()) {
                provinceList.clear();
                provinceList.addAll(list);
                for (CityBean area : provinceList) {
                    provinceAdapter.add(area.getAreaName());
                }
                provinceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getCitySuccess(PageInfo<CityBean> data) {        //获得城市
        // Leaves the province column alone and clears both lower levels, since a new city list
        // invalidates the shown counties.
        cityAdapter.clear();
        countyAdapter.clear();
        if (data != null) {
            final List<CityBean> list = data.getContent();
            if (list != null && !list.isEmpty()) {
                cityList.clear();
                cityList.addAll(list);
                for (CityBean area : cityList) {
                    cityAdapter.add(area.getAreaName());
                }
                cityAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getCountySuccess(PageInfo<CityBean> data) {         //获得区县
        // Only the lowest level changes here; countyList keeps its old entries if the response is
        // empty, but the cleared adapter offers nothing to tap.
        countyAdapter.clear();
        if (data != null) {
            final List<CityBean> list = data.getContent();
            if (list != null && !list.isEmpty()) {
                countyList.clear();
                countyList.addAll(list);
                for (CityBean area : countyList) {
                    countyAdapter.add(area.getAreaName());
                }
                countyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getMajorListSuccess(PageInfo<Dict> data) {

    }

    @Override
    public void getMajorListError(String msg) {

    }

    @Override
    public void getWorkingLifeSuccess(PageInfo<Dict> data) {

    }

    @Override
    public void getChannelCodeSuccess(PageInfo<Dict> data) {
        // Both lists are cleared before refilling, and channelCodeList is then built from the keys
        // only. With no data both stay empty and the channel picker's confirm does nothing.
        channelCodeDictList.clear();
        channelCodeList.clear();
        if (data != null) {
            final List<Dict> list = data.getContent();
            if (list != null && !list.isEmpty()) {
                channelCodeDictList.addAll(list);
            }
        }
        for (Dict channelCodeDict : channelCodeDictList) {
            channelCodeList.add(channelCodeDict.getKey());
        }
    }

    @Override
    public void getChannelCodeError(String msg) {

    }

    @Override
    public void getStudentInfoError(String msg) {
        // A failed record load leaves the form in create mode, so saving goes through the lookup
        // by student number.
        isUpdate = false;
    }

    @Override
    public void onSaveSuccess(String message) {
        ToastUtil.showToast(message);
        // A successful save closes the screen; on error the screen stays open with the entered
        // values kept.
        finish();
    }

    @Override
    public void onSaveError(String msg) {
        ToastUtil.showToast(msg);
        KLog.eLog(msg);
    }

    @Override
    public void onUpdateSuccess(String message) {
        ToastUtil.showToast(message);
        // Same as a successful save: show the message and close.
        finish();
    }

    @Override
    public void onUpdateError(String msg) {
        ToastUtil.showToast(msg);
        KLog.eLog("onUpdateError", msg);
    }
    //以上为网络请求回调

    private String bornCityPrevious;
    /**
     * Stored area values of the loaded record, null before any load. Null or empty means saving
     * sends the chooser's IDs; confirming the chooser resets the matching one to "".
     */
    private String liveCityPrevious;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // A lookup runs only when no record was loaded, and it fires on every character typed.
            if (!isUpdate) {
                // The text is read from studentNoText itself, so each keystroke sends the full
                // number typed so far.
                prefillByStudentNo(BaseUtil.getTvText(studentNoText));
            }
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    /**
     * 弹出窗口在dismiss情况下恢复原透明度
     */
    @Override
    public void onDismiss() {
        // Undoes the 0.7 alpha from selectCity whichever button or action closed the popup.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String areaId;
        if (parent.equals(listProvince)) {
            // position indexes provinceList, which matches the adapter order because both were
            // filled from the same response.
            CityBean area = provinceList.get(position);
            province = area.getAreaName();
            areaId = area.getAreaId();
            provinceAreaId = areaId;
            // The earlier city and county belong to another province, so they are dropped.
            city = county = "";
            cityAreaId = countyAreaId = "";
            try {
                // Picking a province requests its cities.
                inputStudentPersenter.getCity(areaId);
            } catch (JSONException e) {
                KLog.eLog(e);
            }
        } else if (parent.equals(listCity)) {
            CityBean area = cityList.get(position);
            city = area.getAreaName();
            areaId = area.getAreaId();
            cityAreaId = areaId;
            // A new city invalidates the earlier county, so its name and ID are reset before the
            // county list is requested.
            county = "";
            countyAreaId = "";
            try {
                // Its answer arrives in getCountySuccess, which refills only the county column.
                inputStudentPersenter.getCounty(areaId);
            } catch (JSONException e) {
                KLog.eLog(e);
            }
        } else if (parent.equals(listCounty)) {
            CityBean area = countyList.get(position);
            county = area.getAreaName();
            areaId = area.getAreaId();
            // The county is the last level, so no further request follows; confirm then stores all
            // three IDs.
            countyAreaId = areaId;
        }
    }

    /**
     * Starts as "" and is set by the channel picker or a loaded record; saving always sends it
     * under channelCode.
     */
    private String channelCode = "";
}
