/*
 * Edits the "other information" part of a student application: weixin, QQ and email, an emergency
 * contact, years of work, industry and position, the birthplace, and downloads of four uploaded
 * documents. initData asks the presenter for the saved student record and the work-years
 * dictionary, and the result callbacks fill the form and the workLife list. The birthplace is
 * picked in a bottom popup of three cascading lists. Each tap there asks the presenter for the
 * next level, and the callbacks refill the lower adapters; confirming copies the chosen area ids
 * into bornCityIds. Saving checks required fields in a fixed order and builds one JSONObject. That
 * object is sent as an update when a record was loaded, or else as a new save, and a success
 * callback closes the screen.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.totomohiro.hnstudy.R;
import com.yz.base.BaseActivity;
import com.yz.base.util.BaseUtil;
import com.yz.base.util.KLog;
import com.yz.base.util.SoftKeyBoardListener;
import com.yz.base.util.SpUtil;
import com.yz.base.util.ToastUtil;
import com.yz.net.HttpRequest;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.city.CityBean;
import com.yz.net.bean.user.Student;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputPersonalOtherInfoActivity extends BaseActivity implements InputStudentInfoView
        , View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    /**
     * Tapped rather than typed: the work-years picker, the birthplace popup and the four document
     * links.
     */
    private TextView spinnerWorkingLife, selectBornCity,
            motivationLetterText, motivationLetterEnText, applyReasonText, applyReasonEnText;
    private EditText weiXingText, qqText, emailText, urgentContactEmail, urgentContactMobile, urgentContactName,
            urgentContactNameEn, urgentContactRelationship, urgentContactRelationshipEn, industryText,
            industryEnText, positionText, positionEnText;
    private InputStudentPersenter inputStudentPersenter;
    /**
     * Area ids of the confirmed birthplace as province, city, county; an empty string marks a
     * level that was not chosen.
     */
    private final String[] bornCityIds = new String[]{"", "", ""};
    /**
     * Same three-slot shape as bornCityIds; it feeds the liveCity value at save time when no
     * earlier live city exists.
     */
    private final String[] liveCityIds = new String[]{"", "", ""};
    /**
     * Work-years dictionary entries from getWorkingLifeSuccess; the picker's first-column index
     * points into this list.
     */
    private final List<Dict> workLife = new ArrayList<>();
    /**
     * Built on the first birthplace tap and reused for every later tap.
     */
    private PopupWindow popWindow;
    /**
     * Created together with the popup; the area callbacks write into them, so no area request may
     * be issued before they exist.
     */
    private ArrayAdapter<String> provinceListAdapter, cityListAdapter, countyListAdapter;
    private ListView listProvince, listCity, listCounty;
    /**
     * Values loaded from the server; a non-empty bornCityPrevious keeps bornCity out of the save
     * payload until a new pick clears it.
     */
    private String bornCityPrevious, liveCityPrevious;
    /**
     * Parallel to the adapters: row i of an adapter shows the area name of entry i of the matching
     * list, so click positions index these lists directly.
     */
    private final List<CityBean> provinceList = new ArrayList<>();
    private final List<CityBean> cityList = new ArrayList<>();
    private final List<CityBean> countyList = new ArrayList<>();
    /**
     * Names of the current popup pick, joined for display; workingLife holds the dictionary key
     * that is sent on save, not the label.
     */
    private String province = "", city = "", county = "", workingLife = "";
    /**
     * Ids of the current pick; an empty or null provinceAreaId means nothing has been picked yet.
     */
    private String provinceAreaId, cityAreaId, countyAreaId;
    private Student data;
    /**
     * Set from the loaded record; it decides between update and new save.
     */
    private boolean isUpdate = false;
    /**
     * Built once on the first work-years tap.
     */
    private OptionsPickerView mOptionsPickerView;

    @Override
    protected int getLayoutRes() {
        // ADJUST_PAN makes the window pan instead of resizing when the keyboard opens, so the long
        // form keeps its layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return R.layout.activity_input_personal_info2;
    }

    @Override
    protected String setTitle() {
        return "其他信息";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Only the save button and the tappable text views get click handling; plain EditText
        // fields are read at save time.
        findViewById(R.id.bt_save).setOnClickListener(this);
        setTopBarBackgroundWhite();
        selectBornCity = findViewById(R.id.selectBornCity);
        selectBornCity.setOnClickListener(this);
        spinnerWorkingLife = findViewById(R.id.spinnerWorkingLife);
        spinnerWorkingLife.setOnClickListener(this);
        motivationLetterText = findViewById(R.id.motivationLetterText);
        motivationLetterText.setOnClickListener(this);
        motivationLetterEnText = findViewById(R.id.motivationLetterEnText);
        motivationLetterEnText.setOnClickListener(this);
        applyReasonText = findViewById(R.id.applyReasonText);
        applyReasonText.setOnClickListener(this);
        applyReasonEnText = findViewById(R.id.applyReasonEnText);
        applyReasonEnText.setOnClickListener(this);
        weiXingText = findViewById(R.id.weiXingText);
        qqText = findViewById(R.id.qqText);
        emailText = findViewById(R.id.emailText);
        urgentContactName = findViewById(R.id.urgentContactName);
        urgentContactNameEn = findViewById(R.id.urgentContactNameEn);
        urgentContactEmail = findViewById(R.id.urgentContactEmail);
        urgentContactMobile = findViewById(R.id.urgentContactMobile);
        urgentContactRelationship = findViewById(R.id.urgentContactRelationship);
        urgentContactRelationshipEn = findViewById(R.id.urgentContactRelationshipEn);
        industryText = findViewById(R.id.industryText);
        industryEnText = findViewById(R.id.industryEnText);
        positionText = findViewById(R.id.positionText);
        positionEnText = findViewById(R.id.positionEnText);
        // Storage permission is requested as soon as the views are set up.
        BaseUtil.requestStoragePermissions(activity);
    }

    @Override
    protected void initData() {
        // Both requests start at once. If getWorkingLife throws, the error is only logged and
        // workLife stays empty, so the picker has nothing to show.
        inputStudentPersenter = new InputStudentPersenter(new InputStudentInfoInteractor(), this);
        inputStudentPersenter.getStudentInfo();
        try {
            inputStudentPersenter.getWorkingLife();
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void getStudentInfoSuccess(Student data) {
        // A null record means nothing was saved yet; the form stays blank and a later save creates
        // a new record.
        this.data = data;
        if (null != this.data) {
            isUpdate = true;
            // When the "apply" preferences mark the application as submitted, each required value
            // that is still empty gets a red hint as a prompt.
            if (SpUtil.getSp("apply").getBoolean("isSubmit", false)) {
                setColor(this.data.getIndustry(), industryText);
                setColor(this.data.getIndustryEn(), industryEnText);
                setColor(this.data.getEmail(), emailText);
                setColor(this.data.getWorkingLife(), spinnerWorkingLife);
                setColor(this.data.getPosition(), positionText);
                setColor(this.data.getPositionEn(), positionEnText);
                setColor(this.data.getUrgentContact(), urgentContactName);
                setColor(this.data.getUrgentContactEn(), urgentContactNameEn);
                setColor(this.data.getUrgentContactRelationship(), urgentContactRelationship);
                setColor(this.data.getUrgentContactRelationshipEn(), urgentContactRelationshipEn);
                setColor(this.data.getUrgentContactMobile(), urgentContactMobile);
                setColor(this.data.getUrgentContactEmail(), urgentContactEmail);
                setColor(this.data.getMotivationLetter(), motivationLetterText);
                setColor(this.data.getMotivationLetterEn(), motivationLetterEnText);
                setColor(this.data.getApplyReason(), applyReasonText);
                setColor(this.data.getApplyReasonEn(), applyReasonEnText);
            }
            // Kept so that saving leaves the stored cities untouched unless the user confirms a
            // new birthplace.
            bornCityPrevious = this.data.getBornCity();
            liveCityPrevious = this.data.getLiveCity();
            selectBornCity.setText(this.data.getBornCityText());
            weiXingText.setText(this.data.getWeixin());
            qqText.setText(this.data.getQq());
            emailText.setText(this.data.getEmail());
            urgentContactName.setText(this.data.getUrgentContact());
            // The English name field shows the urgentContactSurname value and is sent back under
            // that same key.
            urgentContactNameEn.setText(this.data.getUrgentContactSurname());
            urgentContactRelationship.setText(this.data.getUrgentContactRelationship());
            urgentContactRelationshipEn.setText(this.data.getUrgentContactRelationshipEn());
            urgentContactMobile.setText(this.data.getUrgentContactMobile());
            urgentContactEmail.setText(this.data.getUrgentContactEmail());
            industryText.setText(this.data.getIndustry());
            industryEnText.setText(this.data.getIndustryEn());
            positionText.setText(this.data.getPosition());
            positionEnText.setText(this.data.getPositionEn());
            // The stored key is kept so that saving without opening the picker sends the same
            // code. The switch maps codes 1 to 6 to labels, for example "3" shows "10-15年". Any
            // other code leaves the layout's own text.
            this.workingLife = this.data.getWorkingLife();
            if (!TextUtils.isEmpty(this.workingLife)) {
                switch (workingLife) {
                    case "1":
                        spinnerWorkingLife.setText("1-5年");
                        break;
                    case "2":
                        spinnerWorkingLife.setText("5-10年");
                        break;
                    case "3":
                        spinnerWorkingLife.setText("10-15年");
                        break;
                    case "4":
                        spinnerWorkingLife.setText("15-20年");
                        break;
                    case "5":
                        spinnerWorkingLife.setText("20-25年");
                        break;
                    case "6":
                        spinnerWorkingLife.setText("25年以上");
                        break;
                }
            }
            // Each document link hint depends on whether the record has a value: empty asks for an
            // upload on a computer, otherwise it invites a tap to download.
            motivationLetterText.setHint(TextUtils.isEmpty(this.data.getMotivationLetter()) ? "请在电脑端上传" : "点击下载预览");
            motivationLetterEnText.setHint(TextUtils.isEmpty(this.data.getMotivationLetterEn()) ? "请在电脑端上传" : "点击下载预览");
            applyReasonText.setHint(TextUtils.isEmpty(this.data.getApplyReason()) ? "请在电脑端上传" : "点击下载预览");
            applyReasonEnText.setHint(TextUtils.isEmpty(this.data.getApplyReasonEn()) ? "请在电脑端上传" : "点击下载预览");
        } else {
            isUpdate = false;
        }
    }

    @Override
    public void getWorkingLifeSuccess(PageInfo<Dict> data) {
        // Cleared first so repeated results do not duplicate entries; a null page or empty content
        // leaves the list empty.
        workLife.clear();
        if (null != data) {
            List<Dict> content = data.getContent();
            if (null != content && !content.isEmpty()) {
                workLife.addAll(content);
            }
        }
    }

    @Override
    public void getProvinceSuccess(PageInfo<CityBean> data) {
        // A new province list makes any shown cities and counties stale, so all three adapters are
        // emptied.
        provinceListAdapter.clear();
        cityListAdapter.clear();
        countyListAdapter.clear();
        provinceList.clear();
        if (null != data) {
            List<CityBean> content = data.getContent();
            if (null != content && !content.isEmpty()) {
                provinceList.addAll(content);
                for (CityBean cityInfo : provinceList) {
                    provinceListAdapter.add(cityInfo.getAreaName());
                }
                provinceListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getCitySuccess(PageInfo<CityBean> data) {
        // New cities make the shown counties stale, so both lower adapters are emptied.
        cityListAdapter.clear();
        countyListAdapter.clear();
        cityList.clear();
        if (null != data) {
            List<CityBean> content = data.getContent();
            if (null != content && !content.isEmpty()) {
                cityList.addAll(content);
                for (CityBean cityInfo : cityList) {
                    cityListAdapter.add(cityInfo.getAreaName());
                }
                cityListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getCountySuccess(PageInfo<CityBean> data) {
        // Counties are the last level, so only their own adapter and list are refilled.
        countyListAdapter.clear();
        countyList.clear();
        if (null != data) {
            List<CityBean> content = data.getContent();
            if (null != content && !content.isEmpty()) {
                countyList.addAll(content);
                for (CityBean cityInfo : countyList) {
                    countyListAdapter.add(cityInfo.getAreaName());
                }
                countyListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Major, country, education and channel-code results are not used on this screen, so these
     * callbacks do nothing.
     */
    @Override
    public void getMajorListSuccess(PageInfo<Dict> data) {

    }

    @Override
    public void getCountrySuccess(PageInfo<Dict> data) {

    }

    @Override
    public void getEducationSuccess(PageInfo<Dict> data) {

    }

    @Override
    public void getChannelCodeSuccess(PageInfo<Dict> data) {

    }

    /**
     * A failed load only shows the message, and the form stays editable and empty.
     */
    @Override
    public void getStudentInfoError(String msg) {
        ToastUtil.showToast(msg);
    }

    @Override
    public void getMajorListError(String msg) {

    }

    @Override
    public void getChannelCodeError(String msg) {

    }

    /**
     * Both save and update success close the screen; their error callbacks only show the message,
     * so the user can retry.
     */
    @Override
    public void onSaveSuccess(String msg) {
        ToastUtil.showToast(msg);
        finish();
    }

    @Override
    public void onSaveError(String msg) {
        ToastUtil.showToast(msg);
    }

    @Override
    public void onUpdateSuccess(String msg) {
        ToastUtil.showToast(msg);
        finish();
    }

    @Override
    public void onUpdateError(String msg) {
        ToastUtil.showToast(msg);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any action, so popups and pickers are not covered by it.
        SoftKeyBoardListener.hideSoftKeyboard(view);
        int id = view.getId();
        if (id == R.id.selectBornCity) {
            // First tap only: build the popup, wire its lists and request provinces; later taps
            // just show it again.
            if (popWindow == null) {
                View contentView = View.inflate(activity, R.layout.popup_selectcity, null);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Full screen width and one third of the screen height.
                popWindow = new PopupWindow(contentView, dm.widthPixels, dm.heightPixels / 3);
                popWindow.setAnimationStyle(R.style.PopupWindowAnimation);//设置动画
                popWindow.setFocusable(true);//设置响应点击事件
                popWindow.setOutsideTouchable(false);
                popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The activity window is dimmed to 0.7 alpha behind the popup; onDismiss sets it
                // back to 1.
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                popWindow.setOnDismissListener(this);
                listProvince = contentView.findViewById(R.id.listProvince);
                listCity = contentView.findViewById(R.id.listCity);
                listCounty = contentView.findViewById(R.id.listCounty);
                provinceListAdapter = new ArrayAdapter<>(this, com.bumptech.glide.R.layout.support_simple_spinner_dropdown_item);
                listProvince.setAdapter(provinceListAdapter);
                cityListAdapter = new ArrayAdapter<>(this, com.bumptech.glide.R.layout.support_simple_spinner_dropdown_item);
                listCity.setAdapter(cityListAdapter);
                countyListAdapter = new ArrayAdapter<>(this, com.bumptech.glide.R.layout.support_simple_spinner_dropdown_item);
                listCounty.setAdapter(countyListAdapter);
                listProvince.setOnItemClickListener(this);
                listCity.setOnItemClickListener(this);
                listCounty.setOnItemClickListener(this);
                try {
                    // Provinces are requested only here, once, after the adapters exist so that
                    // getProvinceSuccess has somewhere to write.
                    inputStudentPersenter.getProvince();
                } catch (JSONException e) {
                    KLog.eLog(e);
                }
                contentView.findViewById(R.id.cancel).setOnClickListener(this);
                contentView.findViewById(R.id.determine).setOnClickListener(this);
            }
            // Anchored to the first child of the content frame and shown at the bottom centre.
            View rootview = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);//获取根view
            popWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//在屏幕底部显示
        } else if (id == R.id.bt_save) {
            try {
                String email_ = BaseUtil.getTvText(emailText);
                String urgentContact_ = BaseUtil.getTvText(urgentContactName);
                String urgentContactSurname_ = BaseUtil.getTvText(urgentContactNameEn);
                String urgentContactRelationship_ = BaseUtil.getTvText(urgentContactRelationship);
                String urgentContactRelationshipEn_ = BaseUtil.getTvText(urgentContactRelationshipEn);
                String urgentContactMobile_ = BaseUtil.getTvText(urgentContactMobile);
                String urgentContactEmail_ = BaseUtil.getTvText(urgentContactEmail);
                String industryText_ = BaseUtil.getTvText(industryText);
                String industryEnText_ = BaseUtil.getTvText(industryEnText);
                String positionText_ = BaseUtil.getTvText(positionText);
                String positionEnText_ = BaseUtil.getTvText(positionEnText);
                // The first empty required field in this order supplies its hint as the toast, and
                // nothing is sent. For example, with email filled but the contact name empty, the
                // contact name hint is shown. Weixin and QQ are optional. Work years are checked
                // by their shown label.
                String hintMsg_ = "";
                if (TextUtils.isEmpty(email_)) {
                    hintMsg_ = BaseUtil.getTvHint(emailText);
                } else if (TextUtils.isEmpty(urgentContact_)) {
                    hintMsg_ = BaseUtil.getTvHint(urgentContactName);
                } else if (TextUtils.isEmpty(urgentContactSurname_)) {
                    hintMsg_ = BaseUtil.getTvHint(urgentContactNameEn);
                } else if (TextUtils.isEmpty(urgentContactRelationship_)) {
                    hintMsg_ = BaseUtil.getTvHint(urgentContactRelationship);
                } else if (TextUtils.isEmpty(urgentContactRelationshipEn_)) {
                    hintMsg_ = BaseUtil.getTvHint(urgentContactRelationshipEn);
                } else if (TextUtils.isEmpty(urgentContactMobile_)) {
                    hintMsg_ = BaseUtil.getTvHint(urgentContactMobile);
                } else if (TextUtils.isEmpty(urgentContactEmail_)) {
                    hintMsg_ = BaseUtil.getTvHint(urgentContactEmail);
                } else if (TextUtils.isEmpty(BaseUtil.getTvText(spinnerWorkingLife))) {
                    hintMsg_ = BaseUtil.getTvHint(spinnerWorkingLife);
                } else if (TextUtils.isEmpty(industryText_)) {
                    hintMsg_ = BaseUtil.getTvHint(industryText);
                } else if (TextUtils.isEmpty(industryEnText_)) {
                    hintMsg_ = BaseUtil.getTvHint(industryEnText);
                } else if (TextUtils.isEmpty(positionText_)) {
                    hintMsg_ = BaseUtil.getTvHint(positionText);
                } else if (TextUtils.isEmpty(positionEnText_)) {
                    hintMsg_ = BaseUtil.getTvHint(positionEnText);
                }
                // An empty hint means every required field passed.
                if (TextUtils.isEmpty(hintMsg_)) {
                    JSONObject json = new JSONObject();
                    // bornCity is sent only when there was no earlier value or a confirmed pick
                    // cleared it.
                    if (TextUtils.isEmpty(bornCityPrevious)) {
                        String s = "";
                        // The branch depends on how deep the pick went. With no city id,
                        // deleteStrWithIndex is applied at index 2 and then 1. With no county id,
                        // it is applied at index 2 only. Otherwise all three ids are used.
                        if (TextUtils.isEmpty(bornCityIds[1])) {
                            s = Arrays.toString(BaseUtil.deleteStrWithIndex(BaseUtil.deleteStrWithIndex(bornCityIds, 2), 1));
                        } else if (TextUtils.isEmpty(bornCityIds[2])) {
                            s = Arrays.toString(BaseUtil.deleteStrWithIndex(bornCityIds, 2));
                        } else {
                            s = Arrays.toString(bornCityIds);
                        }
                        // Arrays.toString gives unquoted text such as "[110000, 110100]". It is
                        // parsed and then rewritten with each element quoted, giving
                        // "[\"110000\",\"110100\"]". That text is stored as a string value, not as
                        // a nested JSON array.
                        JSONArray jsonArray = new JSONArray(s);
                        StringBuilder str = new StringBuilder();
                        str.append("[");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i != jsonArray.length() - 1) {
                                str.append("\"").append(jsonArray.get(i).toString()).append("\"").append(",");
                            } else {
                                str.append("\"").append(jsonArray.get(i).toString()).append("\"");
                            }
                        }
                        str.append("]");
                        json.put("bornCity", str.toString());
                    }
                    // liveCity follows the same steps with liveCityPrevious and liveCityIds.
                    if (TextUtils.isEmpty(liveCityPrevious)) {
                        String s = "";
                        if (TextUtils.isEmpty(liveCityIds[1])) {
                            s = Arrays.toString(BaseUtil.deleteStrWithIndex(BaseUtil.deleteStrWithIndex(liveCityIds, 2), 1));
                        } else if (TextUtils.isEmpty(liveCityIds[2])) {
                            s = Arrays.toString(BaseUtil.deleteStrWithIndex(liveCityIds, 2));
                        } else {
                            s = Arrays.toString(liveCityIds);
                        }
                        JSONArray jsonArray = new JSONArray(s);
                        StringBuilder str = new StringBuilder();
                        str.append("[");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i != jsonArray.length() - 1) {
                                str.append("\"").append(jsonArray.get(i).toString()).append("\"").append(",");
                            } else {
                                str.append("\"").append(jsonArray.get(i).toString()).append("\"");
                            }
                        }
                        str.append("]");
                        json.put("liveCity", str.toString());
                    }
                    json.put("weixin", BaseUtil.getTvText(weiXingText));
                    json.put("qq", BaseUtil.getTvText(qqText));
                    json.put("email", email_);
                    json.put("urgentContact", urgentContact_);
                    json.put("urgentContactSurname", urgentContactSurname_);
                    json.put("urgentContactRelationship", urgentContactRelationship_);
                    json.put("urgentContactRelationshipEn", urgentContactRelationshipEn_);
                    json.put("urgentContactMobile", urgentContactMobile_);
                    json.put("urgentContactEmail", urgentContactEmail_);
                    // The dictionary key is sent, either from the loaded record or from the last
                    // picker choice.
                    json.put("workingLife", workingLife);
                    json.put("industry", industryText_);
                    json.put("industryEn", industryEnText_);
                    json.put("position", positionText_);
                    json.put("positionEn", positionEnText_);
                    // An update also carries the loaded record's studentId; otherwise the same
                    // payload goes to the new-record save.
                    if (isUpdate && null != data) {
                        json.put("studentId", data.getStudentId());
                        inputStudentPersenter.updateStudentInfo(json);
                    } else {
                        inputStudentPersenter.saveStudentInfo(json);
                    }
                } else {
                    ToastUtil.showToast(hintMsg_);
                }
            } catch (Exception e) {
                // A JSON failure while building the payload is only logged, and no request or
                // toast follows.
                KLog.eLog(e);
            }
        } else if (id == R.id.spinnerWorkingLife) {
            // The picker is built once, but setPicker runs on every tap so the options reflect the
            // latest workLife contents.
            if (null == mOptionsPickerView) {
                mOptionsPickerView = new OptionsPickerBuilder(activity, (options1, option2, options3, v) -> {
                    // Options that failed to load leave nothing to choose.
                    if (workLife.isEmpty()) return;
                    // options1 is the row index in workLife. The entry's value becomes the label
                    // and its key is kept for saving.
                    spinnerWorkingLife.setText(workLife.get(options1).getValue());
                    workingLife = workLife.get(options1).getKey();
                }).setLayoutRes(R.layout.pickerview_options_custom, v -> {
                    ((TextView) v.findViewById(R.id.tv_title)).setText("工作年限");
                    // Close dismisses without returnData, so the select callback does not run and
                    // the previous choice stays. Confirm runs it before dismissing.
                    v.findViewById(R.id.iv_close).setOnClickListener(view1 -> mOptionsPickerView.dismiss());
                    v.findViewById(R.id.tv_confirm).setOnClickListener(view12 -> {
                        mOptionsPickerView.returnData();
                        mOptionsPickerView.dismiss();
                    });
                }).setOutSideCancelable(false).build();
            }
            mOptionsPickerView.setPicker(workLife);
            mOptionsPickerView.show();
        } else if (id == R.id.determine) {
            // With no province picked, confirm only closes the popup.
            if (TextUtils.isEmpty(provinceAreaId)) {
                popWindow.dismiss();
                return;
            }
            // Clearing the earlier value makes the next save include bornCity built from the new
            // ids.
            bornCityPrevious = "";
            // Names are joined without separators; a province-only pick shows only the province
            // name because city and county were reset to "".
            selectBornCity.setText(province + city + county);
            // City and county ids may be empty strings after a shallow pick, which the save
            // branches rely on.
            bornCityIds[0] = provinceAreaId;
            bornCityIds[1] = cityAreaId;
            bornCityIds[2] = countyAreaId;
            popWindow.dismiss();
        } else if (id == R.id.cancel) {
            // Cancel leaves the current pick in the name and id fields, but bornCityIds and the
            // shown text only change on confirm.
            popWindow.dismiss();
        } else if (id == R.id.motivationLetterText) {
            // Each link downloads the matching document of the loaded record; before a record
            // arrives, taps do nothing.
            if (null != data)
                HttpRequest.getRequest().download(data.getMotivationLetter(), activity, null);
        } else if (id == R.id.motivationLetterEnText) {
            if (null != data)
                HttpRequest.getRequest().download(data.getMotivationLetterEn(), activity, null);
        } else if (id == R.id.applyReasonText) {
            if (null != data)
                HttpRequest.getRequest().download(data.getApplyReason(), activity, null);
        } else if (id == R.id.applyReasonEnText) {
            if (null != data)
                HttpRequest.getRequest().download(data.getApplyReasonEn(), activity, null);
        }
    }

    /**
     * Only turns the hint red for an empty value, and never resets the colour.
     */
    private void setColor(String s, TextView tv) {
        if (TextUtils.isEmpty(s)) {
            tv.setHintTextColor(Color.RED);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row index matches provinceList because the adapter was filled from that list
        // in the same order.
        if (parent.equals(listProvince)) {
            CityBean cityInfo = provinceList.get(position);
            province = cityInfo.getAreaName();
            provinceAreaId = cityInfo.getAreaId();
            // The earlier city and county belong to another province, so they are dropped.
            city = county = "";
            cityAreaId = countyAreaId = "";
            try {
                inputStudentPersenter.getCity(provinceAreaId);
            } catch (JSONException e) {
                KLog.eLog(e);
            }
        } else if (parent.equals(listCity)) {
            // Picking a city drops any earlier county, then asks for that city's counties.
            CityBean cityInfo = cityList.get(position);
            city = cityInfo.getAreaName();
            cityAreaId = cityInfo.getAreaId();
            county = "";
            countyAreaId = "";
            try {
                inputStudentPersenter.getCounty(cityAreaId);
            } catch (JSONException e) {
                KLog.eLog(e);
            }
        } else if (parent.equals(listCounty)) {
            // County is the last level, so no further request is made.
            CityBean cityInfo = countyList.get(position);
            county = cityInfo.getAreaName();
            countyAreaId = cityInfo.getAreaId();
        }
    }

    @Override
    public void onDismiss() {
        // Undoes the 0.7 dimming set when the popup was built.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }
}
