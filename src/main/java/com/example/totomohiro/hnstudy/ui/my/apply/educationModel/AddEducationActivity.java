/*
 * Lets the user create or edit one education record (school and major names in two languages, an
 * education level from a server-supplied list, a recruitment choice, start and end months, and two
 * uploaded certificate images) and sends it through a presenter. initData asks the presenter for
 * the education list. Only when that list arrives in getEducationSuccess are the intent extras
 * read, so a record passed as "data" can be filled in, including the label for its education key,
 * and marks the save as an update. Picker callbacks and upload callbacks write the fields that the
 * save click reads to build its JSON. Certificate images go out through an image selector with
 * request codes 100 and 200, come back in onActivityResult, and are then uploaded; the string the
 * server returns becomes degree or diploma.
 */
package com.example.totomohiro.hnstudy.ui.my.apply.educationModel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.widget.AppCompatImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.totomohiro.hnstudy.R;
import com.example.totomohiro.hnstudy.glide.ShowImageUtils;
import com.example.totomohiro.hnstudy.utils.SelectImageUtils;
import com.google.android.material.imageview.ShapeableImageView;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yz.base.BaseActivity;
import com.yz.base.dialog.ProgressLoadingDialog;
import com.yz.base.util.BaseUtil;
import com.yz.base.util.DateTimeUtils;
import com.yz.base.util.KLog;
import com.yz.base.util.SoftKeyBoardListener;
import com.yz.base.util.ToastUtil;
import com.yz.net.HttpRequest;
import com.yz.net.bean.Dict;
import com.yz.net.bean.PageInfo;
import com.yz.net.bean.Result;
import com.yz.net.bean.apply.EducationInfoBean;
import com.yz.net.callback.HttpCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEducationActivity extends BaseActivity implements InputEducationInfoView, View.OnClickListener {
    /**
     * Epoch milliseconds of the chosen start month, set by the start picker or copied from the
     * record being edited and sent as beginTime. It starts at 0; the save check looks at the shown
     * text, not at this value.
     */
    private long beginTimeLong;
    private ShapeableImageView certificateImg1;
    private ShapeableImageView certificateImg2;
    private TextView educationText;
    private TextView endTime;
    private long endTimeLong;
    private InputEducationInfoPersenter inputEducationInfoPersenter;
    private ProgressLoadingDialog mDialog;
    private OptionsPickerView mEducationOptionsPickerView;
    private TimePickerView mEndTimePickerView;
    private ImageView mIvDeleteCertificateImg1;
    private ImageView mIvDeleteCertificateImg2;
    private TimePickerView mStartTimePickerView;
    private OptionsPickerView mUnifiedRecruitmentOptionsPickerView;
    private EditText major;
    private EditText majorEn;
    private EditText schoolName;
    private EditText schoolNameEn;
    private TextView spinnerRecruit;
    private TextView startTime;
    /**
     * Identifier of the record being edited. It is put in the JSON on both the create and the
     * update path, so a new record sends the int default 0.
     */
    private int studentEducationId;
    /**
     * Read from the extras in getEducationSuccess and sent only when a new record is created.
     */
    private String studentId;
    /**
     * Education entries from the server. The key is what gets sent as education and the value is
     * what the user sees.
     */
    private final ArrayList<Dict> listEducation = new ArrayList<>();
    /**
     * Display values copied from listEducation in the same order, so a picker position indexes
     * both lists alike.
     */
    private final ArrayList<String> educationStrList = new ArrayList<>();
    /**
     * The two recruitment labels. A picked position plus one becomes isUnified.
     */
    private final ArrayList<String> listRecruit = new ArrayList<>();
    /**
     * Set once the extras carry an existing record, and decides between updateEducation and
     * saveEducation.
     */
    private boolean isUpdate = false;
    /**
     * Strings returned by the upload, or taken from the edited record. Null or empty means no
     * certificate: save is blocked and the matching delete button is hidden.
     */
    private String degree = null;
    private String diploma = null;
    /**
     * Dictionary key of the chosen level. The save check tests the label text instead, so both
     * must be kept in step.
     */
    private String education = "";
    /**
     * Stays empty until the recruitment picker fires or a record is loaded; the save path does not
     * check it.
     */
    private String isUnified = "";

    @Override
    protected String setTitle() {
        return "教育背景";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_add_education;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopBarBackgroundWhite();
        findViewById(R.id.bt_save).setOnClickListener(this);
        this.schoolName = findViewById(R.id.schoolName);
        this.schoolNameEn = findViewById(R.id.schoolNameEn);
        this.educationText = findViewById(R.id.education);
        this.certificateImg1 = findViewById(R.id.certificateImg1);
        this.certificateImg2 = findViewById(R.id.certificateImg2);
        this.major = findViewById(R.id.major);
        this.majorEn = findViewById(R.id.majorEn);
        this.spinnerRecruit = findViewById(R.id.spinnerRecruit);
        this.startTime = findViewById(R.id.startTime);
        this.endTime = findViewById(R.id.endTime);
        // One dialog serves every upload. onActivityResult shows it, and both upload callbacks
        // dismiss it.
        this.mDialog = new ProgressLoadingDialog(this.activity);
        this.mDialog.setTitle("正在上传");
        // Registers the loader the image selector uses to draw its thumbnails, routing each one
        // through ShowImageUtils.
        ISNav.getInstance().init(new ImageLoader() {
            @Override
            public final void displayImage(Context context, String path, AppCompatImageView imageView) {
                ShowImageUtils.showUrlImage(imageView, context, path);
            }
        });
        this.educationText.setOnClickListener(this);
        this.spinnerRecruit.setOnClickListener(this);
        this.certificateImg1.setOnClickListener(this);
        this.certificateImg2.setOnClickListener(this);
        this.startTime.setOnClickListener(this);
        this.endTime.setOnClickListener(this);
        this.mIvDeleteCertificateImg1 = findViewById(R.id.iv_delete_certificateImg1);
        this.mIvDeleteCertificateImg2 = findViewById(R.id.iv_delete_certificateImg2);
        // The delete buttons stay hidden until a certificate value exists.
        this.mIvDeleteCertificateImg1.setVisibility(View.GONE);
        this.mIvDeleteCertificateImg2.setVisibility(View.GONE);
        this.mIvDeleteCertificateImg1.setOnClickListener(this);
        this.mIvDeleteCertificateImg2.setOnClickListener(this);
    }

    /**
     * The labels must be present before the recruitment picker first opens, because setPicker
     * hands it this list.
     */
    @Override
    protected void initData() {
        this.listRecruit.add("是");
        this.listRecruit.add("否");
        this.inputEducationInfoPersenter = new InputEducationInfoPersenter(new InputEducationInfoInteractor(), this);
        try {
            // The result comes back through getEducationSuccess. If a JSONException is thrown here
            // it is only logged, and the form is never filled from the extras.
            this.inputEducationInfoPersenter.getEducationList();
        } catch (JSONException e) {
            KLog.eLog(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before any picker or dialog opens, then branches on the clicked
        // view's id.
        SoftKeyBoardListener.hideSoftKeyboard(view);
        int id = view.getId();
        if (id == R.id.bt_save) {
            String tvHint;
            // The fields are checked in a fixed order and the first empty one supplies the toast,
            // so only one problem shows at a time. For example, with the school name filled and
            // the English name empty, the schoolNameEn hint is shown and the method returns before
            // any JSON is built.
            String schoolNameText = BaseUtil.getTvText(this.schoolName);
            String schoolNameEnText = BaseUtil.getTvText(this.schoolNameEn);
            String majorText = BaseUtil.getTvText(this.major);
            String majorEnText = BaseUtil.getTvText(this.majorEn);
            if (TextUtils.isEmpty(schoolNameText)) {
                tvHint = BaseUtil.getTvHint(this.schoolName);
            } else if (TextUtils.isEmpty(schoolNameEnText)) {
                tvHint = BaseUtil.getTvHint(this.schoolNameEn);
            } else if (TextUtils.isEmpty(BaseUtil.getTvText(this.educationText))) {
                tvHint = BaseUtil.getTvHint(this.educationText);
            } else if (TextUtils.isEmpty(this.degree)) {
                // The certificates have no text field to take a hint from, so fixed messages are
                // used.
                tvHint = "请上传学历证书";
            } else if (TextUtils.isEmpty(this.diploma)) {
                tvHint = "请上传学位证书";
            } else if (TextUtils.isEmpty(majorText)) {
                tvHint = BaseUtil.getTvHint(this.major);
            } else if (TextUtils.isEmpty(majorEnText)) {
                tvHint = BaseUtil.getTvHint(this.majorEn);
            } else if (TextUtils.isEmpty(BaseUtil.getTvText(this.startTime))) {
                tvHint = BaseUtil.getTvHint(this.startTime);
            } else if (TextUtils.isEmpty(BaseUtil.getTvText(this.endTime))) {
                tvHint = BaseUtil.getTvHint(this.endTime);
            } else {
                tvHint = "";
            }
            if (!TextUtils.isEmpty(tvHint)) {
                ToastUtil.showToast(tvHint);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("studentEducationId", this.studentEducationId);
                jsonObject.put("schoolName", schoolNameText);
                jsonObject.put("schoolNameEn", schoolNameEnText);
                jsonObject.put("isUnified", this.isUnified);
                jsonObject.put("degree", this.degree);
                jsonObject.put("education", this.education);
                jsonObject.put("diploma", this.diploma);
                jsonObject.put("majorName", majorText);
                jsonObject.put("majorNameEn", majorEnText);
                jsonObject.put("beginTime", this.beginTimeLong);
                jsonObject.put("endTime", this.endTimeLong);
                // The update returns early, so studentId is added only on the create path.
                if (this.isUpdate) {
                    this.inputEducationInfoPersenter.updateEducation(jsonObject);
                    return;
                }
                jsonObject.put("studentId", this.studentId);
                this.inputEducationInfoPersenter.saveEducation(jsonObject);
            } catch (JSONException e) {
                KLog.eLog(e);
            }
        } else if (id == R.id.certificateImg1) {
            // Request code 100 routes the picked image back to the first certificate in
            // onActivityResult; 200 below does the same for the second.
            SelectImageUtils.showSelectDialog(this.activity, 1, 100);
        } else if (id == R.id.certificateImg2) {
            SelectImageUtils.showSelectDialog(this.activity, 1, 200);
        } else if (id == R.id.education) {
            // Each picker is built on its first tap and reused afterwards. Its close and confirm
            // buttons come from the custom layout, and tapping outside does not cancel it.
            if (this.mEducationOptionsPickerView == null) {
                this.mEducationOptionsPickerView = new OptionsPickerBuilder(this.activity, new OnOptionsSelectListener() {
                    @Override
                    public final void onOptionsSelect(int options1, int options2, int options3, View v) {
                        AddEducationActivity.this.onEducationSelected(options1, options2, options3, v);
                    }
                }).setLayoutRes(R.layout.pickerview_options_custom, new CustomListener() {
                    @Override
                    public final void customLayout(View v) {
                        AddEducationActivity.this.initEducationPickerLayout(v);
                    }
                }).setOutSideCancelable(false).build();
            }
            // The list is handed over again on every open, so the picker reflects educationStrList
            // as it is now.
            this.mEducationOptionsPickerView.setPicker(this.educationStrList);
            this.mEducationOptionsPickerView.show();
        } else if (id == R.id.endTime) {
            if (this.mEndTimePickerView == null) {
                // Only the year and month columns are shown, limited to the range DateTimeUtils
                // supplies.
                this.mEndTimePickerView = new TimePickerBuilder(this.activity, new OnTimeSelectListener() {
                    @Override
                    public final void onTimeSelect(Date date, View v) {
                        AddEducationActivity.this.onEndTimeSelected(date, v);
                    }
                }).setType(new boolean[]{true, true, false, false, false, false}).setLabel("年", "月", "", "", "", "").setRangDate(DateTimeUtils.getStarTime(), DateTimeUtils.getEndTime()).setLayoutRes(R.layout.pickerview_time_custom, new CustomListener() {
                    @Override
                    public final void customLayout(View v) {
                        AddEducationActivity.this.initEndTimePickerLayout(v);
                    }
                }).build();
            }
            // Every open starts at the current month instead of the last choice.
            this.mEndTimePickerView.setDate(Calendar.getInstance());
            this.mEndTimePickerView.show();
        } else if (id == R.id.iv_delete_certificateImg1) {
            // Clearing the value blocks saving until a new upload succeeds, and puts the
            // placeholder image back.
            this.degree = null;
            this.certificateImg1.setImageResource(R.mipmap.ic_apply_student_add_file);
            this.mIvDeleteCertificateImg1.setVisibility(View.GONE);
        } else if (id == R.id.iv_delete_certificateImg2) {
            this.diploma = null;
            this.certificateImg2.setImageResource(R.mipmap.ic_apply_student_add_file);
            this.mIvDeleteCertificateImg2.setVisibility(View.GONE);
        } else if (id == R.id.spinnerRecruit) {
            if (this.mUnifiedRecruitmentOptionsPickerView == null) {
                this.mUnifiedRecruitmentOptionsPickerView = new OptionsPickerBuilder(this.activity, new OnOptionsSelectListener() {
                    @Override
                    public final void onOptionsSelect(int options1, int options2, int options3, View v) {
                        AddEducationActivity.this.onRecruitSelected(options1, options2, options3, v);
                    }
                }).setLayoutRes(R.layout.pickerview_options_custom, new CustomListener() {
                    @Override
                    public final void customLayout(View v) {
                        AddEducationActivity.this.initRecruitPickerLayout(v);
                    }
                }).setOutSideCancelable(false).build();
            }
            this.mUnifiedRecruitmentOptionsPickerView.setPicker(this.listRecruit);
            this.mUnifiedRecruitmentOptionsPickerView.show();
        } else if (id == R.id.startTime) {
            if (this.mStartTimePickerView == null) {
                this.mStartTimePickerView = new TimePickerBuilder(this.activity, new OnTimeSelectListener() {
                    @Override
                    public final void onTimeSelect(Date date, View v) {
                        AddEducationActivity.this.onStartTimeSelected(date, v);
                    }
                }).setType(new boolean[]{true, true, false, false, false, false}).setLabel("年", "月", "", "", "", "").setRangDate(DateTimeUtils.getStarTime(), DateTimeUtils.getEndTime()).setLayoutRes(R.layout.pickerview_time_custom, new CustomListener() {
                    @Override
                    public final void customLayout(View v) {
                        AddEducationActivity.this.initStartTimePickerLayout(v);
                    }
                }).build();
            }
            this.mStartTimePickerView.setDate(Calendar.getInstance());
            this.mStartTimePickerView.show();
        }
    }

    private void onEducationSelected(int options1, int options2, int options3, View view) {
        // options1 indexes listEducation directly. This holds only because educationStrList was
        // built in the same order. A list that failed to load leaves nothing to choose.
        if (this.listEducation.isEmpty()) {
            return;
        }
        // The chosen entry's value is shown and its key stored; for example, position 2 takes the
        // third Dict from listEducation.
        Dict dict = this.listEducation.get(options1);
        this.educationText.setText(dict.getValue());
        this.education = dict.getKey();
    }

    /**
     * Wires the custom layout: close dismisses the picker, and confirm applies the wheel position
     * before dismissing.
     */
    private void initEducationPickerLayout(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("学历");
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddEducationActivity.this.onEducationPickerClose(v);
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddEducationActivity.this.onEducationPickerConfirm(v);
            }
        });
    }

    private void onEducationPickerClose(View it) {
        // Dismisses without returnData, so the selection listener never fires and the earlier
        // choice stays.
        this.mEducationOptionsPickerView.dismiss();
    }

    private void onEducationPickerConfirm(View it) {
        // returnData fires onOptionsSelect with the current wheel position. It must run before
        // dismiss for the choice to be applied.
        this.mEducationOptionsPickerView.returnData();
        this.mEducationOptionsPickerView.dismiss();
    }

    private void onRecruitSelected(int options1, int options2, int options3, View view) {
        this.spinnerRecruit.setText(this.listRecruit.get(options1));
        // Position 0 stores "1" and position 1 stores "2". getEducationSuccess reads "1" back as
        // the first label and any other value as the second.
        this.isUnified = String.valueOf(options1 + 1);
    }

    private void initRecruitPickerLayout(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("是否统招");
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddEducationActivity.this.onRecruitPickerClose(v);
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddEducationActivity.this.onRecruitPickerConfirm(v);
            }
        });
    }

    private void onRecruitPickerClose(View it) {
        this.mUnifiedRecruitmentOptionsPickerView.dismiss();
    }

    private void onRecruitPickerConfirm(View it) {
        this.mUnifiedRecruitmentOptionsPickerView.returnData();
        this.mUnifiedRecruitmentOptionsPickerView.dismiss();
    }

    private void onStartTimeSelected(Date date, View v) {
        // The milliseconds are what get sent; the text shows only year and month.
        this.beginTimeLong = date.getTime();
        this.startTime.setText(DateTimeUtils.timeFormat("yyyy-MM", date.getTime()));
    }

    /**
     * Same close and confirm wiring as the other pickers, here for the start month.
     */
    private void initStartTimePickerLayout(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("入学时间");
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddEducationActivity.this.onStartTimePickerClose(v);
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddEducationActivity.this.onStartTimePickerConfirm(v);
            }
        });
    }

    private void onStartTimePickerClose(View it) {
        this.mStartTimePickerView.dismiss();
    }

    private void onStartTimePickerConfirm(View it) {
        this.mStartTimePickerView.returnData();
        this.mStartTimePickerView.dismiss();
    }

    private void onEndTimeSelected(Date date, View v) {
        // The end month follows the same path as the start month. Nothing here compares the two
        // dates.
        this.endTimeLong = date.getTime();
        this.endTime.setText(DateTimeUtils.timeFormat("yyyy-MM", date.getTime()));
    }

    /**
     * Same close and confirm wiring as the other pickers, here for the end month.
     */
    private void initEndTimePickerLayout(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("毕业时间");
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddEducationActivity.this.onEndTimePickerClose(v);
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AddEducationActivity.this.onEndTimePickerConfirm(v);
            }
        });
    }

    private void onEndTimePickerClose(View it) {
        this.mEndTimePickerView.dismiss();
    }

    private void onEndTimePickerConfirm(View it) {
        this.mEndTimePickerView.returnData();
        this.mEndTimePickerView.dismiss();
    }

    /**
     * A null page or empty content leaves listEducation empty. The education picker then has
     * nothing to show, and onEducationSelected returns without a change.
     */
    @Override
    public void getEducationSuccess(PageInfo<Dict> list) {
        this.listEducation.clear();
        if (list != null) {
            List<Dict> content = list.getContent();
            if (content != null && !content.isEmpty()) {
                this.listEducation.addAll(content);
            }
        }
        for (Dict dict : this.listEducation) {
            this.educationStrList.add(dict.getValue());
        }
        // The extras are read only after the list is loaded, so an edited record's education key
        // can be matched to its label. Without extras, the screen creates a new record.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.studentId = extras.getString("studentId");
            EducationInfoBean educationInfoBean = (EducationInfoBean) extras.getSerializable("data");
            if (educationInfoBean != null) {
                this.isUpdate = true;
                this.degree = educationInfoBean.getDegree();
                this.diploma = educationInfoBean.getDiploma();
                this.studentEducationId = educationInfoBean.getStudentEducationId();
                this.schoolName.setText(educationInfoBean.getSchoolName());
                this.schoolNameEn.setText(educationInfoBean.getSchoolNameEn());
                // The numeric flag becomes a string; "1" shows the first recruitment label and
                // anything else shows the second.
                this.isUnified = String.valueOf(educationInfoBean.isUnified());
                this.spinnerRecruit.setText(this.isUnified.equals("1") ? "是" : "否");
                this.education = educationInfoBean.getEducation();
                // If no key matches, the education text stays empty and saving stops with that
                // field's hint until the user picks a level.
                for (Dict dict : this.listEducation) {
                    if (dict.getKey().equals(this.education)) {
                        this.educationText.setText(dict.getValue());
                    }
                }
                // The stored certificate strings are handed to showImage along with the
                // placeholder image.
                ShowImageUtils.showImage(this.certificateImg1, this.activity, this.degree, R.mipmap.ic_apply_student_add_file);
                // A delete button shows only when a certificate value exists.
                this.mIvDeleteCertificateImg1.setVisibility(!TextUtils.isEmpty(this.degree) ? View.VISIBLE : View.GONE);
                ShowImageUtils.showImage(this.certificateImg2, this.activity, this.diploma, R.mipmap.ic_apply_student_add_file);
                this.mIvDeleteCertificateImg2.setVisibility(!TextUtils.isEmpty(this.diploma) ? View.VISIBLE : View.GONE);
                this.major.setText(educationInfoBean.getMajorName());
                this.majorEn.setText(educationInfoBean.getMajorNameEn());
                // The stored times are copied so a save sends them unchanged unless a picker sets
                // new ones.
                this.beginTimeLong = educationInfoBean.getBeginTime();
                this.endTimeLong = educationInfoBean.getEndTime();
                this.startTime.setText(DateTimeUtils.timeFormat("yyyy-MM", educationInfoBean.getBeginTime()));
                this.endTime.setText(DateTimeUtils.timeFormat("yyyy-MM", educationInfoBean.getEndTime()));
            }
        } else {
            this.isUpdate = false;
        }
    }

    /**
     * Callbacks the view interface requires. This screen takes no action on them.
     */
    @Override
    public void getEducationInfoSuccess(PageInfo<EducationInfoBean> data) {
    }

    @Override
    public void getEducationInfoError(String message) {
    }

    @Override
    public void onDeleteSuccess(String message) {
    }

    @Override
    public void onDeleteError(String message) {
    }

    /**
     * Success shows the server's message and closes the screen. The error callbacks only show the
     * message, so the user can try again.
     */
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first path in the "result" list is used.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // The local file appears as a preview at once, but degree changes only when the upload
            // succeeds. Until then, save sees the earlier value.
            this.mDialog.show();
            String path = data.getStringArrayListExtra("result").get(0);
            ShowImageUtils.showUrlImage(this.certificateImg1, this.activity, path);
            upload(path, 1);
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            this.mDialog.show();
            String path = data.getStringArrayListExtra("result").get(0);
            ShowImageUtils.showUrlImage(this.certificateImg2, this.activity, path);
            upload(path, 2);
        }
    }

    /**
     * Type 1 fills degree and type 2 fills diploma. An empty data string counts as a failed
     * upload, and the dialog is dismissed on every path.
     */
    private void upload(String img, final int type) {
        HttpRequest.getRequest().upload(new File(img), new HttpCallback<String>() {
            @Override
            public void onSuccess(Result<String> result) {
                String data = result.getData();
                if (!TextUtils.isEmpty(data)) {
                    if (type == 1) {
                        AddEducationActivity.this.degree = data;
                        KLog.dLog("degree=" + AddEducationActivity.this.degree);
                        AddEducationActivity.this.mIvDeleteCertificateImg1.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        AddEducationActivity.this.diploma = data;
                        KLog.dLog("diploma=" + AddEducationActivity.this.diploma);
                        AddEducationActivity.this.mIvDeleteCertificateImg2.setVisibility(View.VISIBLE);
                    }
                } else {
                    KLog.eLog(result.getMessage());
                    // The preview set in onActivityResult stays, while degree or diploma keeps its
                    // previous value.
                    ToastUtil.showToast(AddEducationActivity.this.getString(R.string.upImgError));
                }
                AddEducationActivity.this.mDialog.dismiss();
            }

            @Override
            public void onError(Result<String> result) {
                KLog.eLog(result.getMessage());
                ToastUtil.showToast(AddEducationActivity.this.getString(R.string.upImgError));
                AddEducationActivity.this.mDialog.dismiss();
            }
        });
    }
}
