/*
 * Lets a student attach three images (ID card front, ID card other side and a personal photo) and
 * sends their uploaded addresses to the presenter. initData asks the presenter for the current
 * student, and getStudentInfoSuccess shows any stored images and switches the screen into update
 * mode. Tapping an image or its re-upload label opens the selector with a request code.
 * onActivityResult maps that code to an upImage code, shows the chosen file locally and starts the
 * upload. Each successful upload writes its address into the shared jsonObject, which the save
 * button later sends as an update or a new save.
 */
package com.example.totomohiro.hnstudy.ui.my.apply

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel.InputStudentInfoInteractor
import com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel.InputStudentInfoView
import com.example.totomohiro.hnstudy.ui.my.apply.personalInfoModel.InputStudentPersenter
import com.example.totomohiro.hnstudy.utils.SelectImageUtils
import com.google.android.material.imageview.ShapeableImageView
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.common.ImageLoader
import com.yz.base.BaseActivity
import com.yz.base.util.KLog
import com.yz.net.HttpRequest
import com.yz.net.bean.Dict
import com.yz.net.bean.PageInfo
import com.yz.net.bean.Result
import com.yz.net.bean.city.CityBean
import com.yz.net.bean.user.Student
import com.yz.net.callback.HttpCallback

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the presenter's InputStudentInfoView, but only the student-info, save and update
 * callbacks do anything here.
 */
class InputImageInfoActivity(private val layoutRes: Int = R.layout.activity_input_image_info) : BaseActivity(), InputStudentInfoView ,View.OnClickListener{
    private var inputStudentPersenter: InputStudentPersenter?=null
    override fun getLayoutRes(): Int = layoutRes
    override fun setTitle(): String = "图文资料"
    private var imgIdCardFront: ShapeableImageView?=null
    private var imgIdCardOther: ShapeableImageView?=null
    private var imgStudentImg: ShapeableImageView?=null
    /**
     * Set to true only by getStudentInfoSuccess with a non-null student; it decides whether the
     * save button updates or creates.
     */
    private var isUpdate = false
    /**
     * Kept so the save button can add this student's studentId to an update request.
     */
    private var data: Student? = null

    override fun initView(savedInstanceState: Bundle?) {

        // Registers the picker's image loader so the selector's thumbnails are drawn through
        // ShowImageUtils.showUrlImage.
        ISNav.getInstance()?.init(object : ImageLoader {
            override fun displayImage(context: Context?, path: String?, imageView: AppCompatImageView?) {
                ShowImageUtils.showUrlImage(imageView, context, path)
            }
        })
        setTopBarBackgroundWhite()
        findViewById<View>(R.id.bt_save).setOnClickListener(this)
        imgIdCardFront = findViewById(R.id.imgIdCardFront)
        imgIdCardFront?.setOnClickListener(this)
        imgIdCardOther = findViewById(R.id.imgIdCardOther)
        imgIdCardOther?.setOnClickListener(this)
        imgStudentImg = findViewById(R.id.imgStudentImg)
        imgStudentImg?.setOnClickListener(this)
        mTvImgIdCardFrontReUpload = findViewById(R.id.tv_imgIdCardFront_re_upload)
        mTvImgIdCardOtherReUpload = findViewById(R.id.tv_imgIdCardOther_re_upload)
        mTvImgStudentImgReUpload = findViewById(R.id.tv_imgStudentImg_re_upload)
        // The re-upload labels stay hidden until an image exists, either loaded from the stored
        // student or uploaded on this screen.
        mTvImgIdCardFrontReUpload?.visibility = View.GONE
        mTvImgIdCardOtherReUpload?.visibility = View.GONE
        mTvImgStudentImgReUpload?.visibility = View.GONE
        mTvImgIdCardFrontReUpload?.setOnClickListener(this)
        mTvImgIdCardOtherReUpload?.setOnClickListener(this)
        mTvImgStudentImgReUpload?.setOnClickListener(this)
    }

    override fun initData() {
        // The presenter answers getStudentInfo asynchronously through getStudentInfoSuccess or
        // getStudentInfoError on this view.
        inputStudentPersenter = InputStudentPersenter(InputStudentInfoInteractor(),this)
        inputStudentPersenter?.getStudentInfo()
    }

    var mTvImgIdCardFrontReUpload: TextView? = null
    var mTvImgIdCardOtherReUpload: TextView? = null
    var mTvImgStudentImgReUpload: TextView? = null

    /**
     * Holds only the image fields uploaded while this screen is open, plus studentId when
     * updating. Images that were loaded from the server but not replaced are not in it.
     */
    val jsonObject = JSONObject()
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_save -> {
                val student = data
                // If the student lookup has not returned yet or returned null, the same object
                // goes to saveStudentInfo instead.
                if (isUpdate&&student!=null){
                    try {
                        jsonObject.put("studentId", student.studentId)
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }
                    inputStudentPersenter?.updateStudentInfo(jsonObject)
                }else {
                    inputStudentPersenter?.saveStudentInfo(jsonObject)
                }
            }
            // The request code given to the selector comes back in onActivityResult, which picks
            // the target view and field from it.
            R.id.imgIdCardFront, R.id.tv_imgIdCardFront_re_upload ->
                    SelectImageUtils.showSelectDialog(activity, 1, SELECT_IMAGE_ONE)
            R.id.imgIdCardOther, R.id.tv_imgIdCardOther_re_upload ->
                    SelectImageUtils.showSelectDialog(activity, 1, SELECT_IMAGE_TWO)
            R.id.imgStudentImg, R.id.tv_imgStudentImg_re_upload ->
                    SelectImageUtils.showSelectDialog(activity, 1, SELECT_IMAGE_NINE)
        }
    }

    // code selects which JSON field receives the uploaded file's address
    private fun upImage(uri: String?, code: Int) {
        // A null or empty path means nothing was chosen, so no upload is made and the field keeps
        // its old value.
        if (uri.isNullOrEmpty()) {
            return
        }
        HttpRequest.request.upload(File(uri), object : HttpCallback<String>() {
            override fun onSuccess(result: Result<String>) {

                // Inside this callback, data is the uploaded file's address returned by the
                // server, not the activity's Student field.
                val data = result.data
                if (data.isNullOrEmpty()) {
                    return
                }
                // onActivityResult in this class passes only 0, 1 and 8. Those three cases also
                // reveal the matching re-upload label. For example, code 1 stores the address
                // under idCardOther.
                when (code) {
                    0 -> try {
                        jsonObject.put("idCardFront", data)
                        mTvImgIdCardFrontReUpload?.visibility = View.VISIBLE
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }
                    1 -> try {
                        jsonObject.put("idCardOther", data)
                        mTvImgIdCardOtherReUpload?.visibility = View.VISIBLE
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }
                    2 -> try {
                        jsonObject.put("nameCardFront", data)
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }
                    3 -> try {
                        jsonObject.put("nameCardOther", data)
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }
                    4 -> try {
                        jsonObject.put("nameCardFrontEn", data)
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }
                    5 -> try {
                        jsonObject.put("nameCardOtherEn", data)
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }
                    6 -> try {
                        jsonObject.put("recommendLetter", data)
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }
                    7 -> try {
                        jsonObject.put("recommendLetterEn", data)
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }
                    8 -> try {
                        jsonObject.put("studentPic", data)
                        mTvImgStudentImgReUpload?.visibility = View.VISIBLE
                    } catch (e: JSONException) {
                        KLog.eLog(e)
                    }

                }

            }

            // A failed upload is only logged. The preview already shows the local file, but
            // jsonObject gets no address for it.
            override fun onError(result: Result<String>) {
                KLog.eLog(result.message)
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled selection, or a result without an intent, leaves both the preview and
        // jsonObject unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val strings = data.getStringArrayListExtra("result")
            // Only the first selected path is used, because each dialog is opened with 1 as its
            // second argument.
            val path = strings?.get(0)
            // Request code 100 maps to upImage code 0, 200 maps to 1 and 900 maps to 8. Each
            // branch previews the file in its own view.
            when (requestCode) {
                SELECT_IMAGE_ONE -> {
                    ShowImageUtils.showUrlImage(imgIdCardFront, activity, path)
                    upImage(path, 0)
                }
                SELECT_IMAGE_TWO -> {
                    ShowImageUtils.showUrlImage(imgIdCardOther, activity, path)
                    upImage(path, 1)
                }
                SELECT_IMAGE_NINE -> {
                    upImage(path, 8)
                    ShowImageUtils.showUrlImage(imgStudentImg, activity, path)
                }
            }
        }
    }

    /**
     * Request codes for the three pickers; they must stay distinct so onActivityResult can tell
     * the images apart.
     */
    companion object {
        private const val SELECT_IMAGE_ONE = 100
        private const val SELECT_IMAGE_TWO = 200
        private const val SELECT_IMAGE_NINE = 900
    }

    /**
     * The dictionary, region and major callbacks from the view interface are left empty because
     * this screen requests none of them.
     */
    override fun getChannelCodeError(error: String) {
    }

    override fun getChannelCodeSuccess(data: PageInfo<Dict?>) {
    }

    override fun getCitySuccess(data: PageInfo<CityBean?>) {
    }

    override fun getCountrySuccess(data: PageInfo<Dict?>) {
    }

    override fun getCountySuccess(data: PageInfo<CityBean?>) {
    }

    override fun getEducationSuccess(data: PageInfo<Dict?>) {
    }

    override fun getMajorListError(error: String) {
    }

    override fun getMajorListSuccess(majorListBean: PageInfo<Dict?>) {
    }

    override fun getProvinceSuccess(data: PageInfo<CityBean?>) {
    }

    override fun getStudentInfoError(error: String) {
    }
    /**
     * A non-null student switches to update mode and shows each stored image, or the add-file
     * placeholder when it is missing. Each re-upload label is shown only when its stored address
     * is non-empty. For example, an empty studentPic keeps the photo's label gone. A null student
     * switches back to save mode.
     */
    override fun getStudentInfoSuccess(student: Student?) {
        data = student
        if (student!=null){
            isUpdate = true
            val idCardFront = student.idCardFront
            ShowImageUtils.showImage(imgIdCardFront,activity,idCardFront,R.mipmap.ic_apply_student_add_file)
            // data was set to student just above, so data?.idCardOther reads the same object.
            val idCardOther = data?.idCardOther
            ShowImageUtils.showImage(imgIdCardOther,activity,idCardOther,R.mipmap.ic_apply_student_add_file)
            val studentPic = data?.studentPic
            ShowImageUtils.showImage(imgStudentImg,activity,studentPic,R.mipmap.ic_apply_student_add_file)
            mTvImgIdCardFrontReUpload?.visibility =if (idCardFront.isNullOrEmpty()) View.GONE else View.VISIBLE
            mTvImgIdCardOtherReUpload?.visibility =if (idCardOther.isNullOrEmpty()) View.GONE else View.VISIBLE
            mTvImgStudentImgReUpload?.visibility =if (studentPic.isNullOrEmpty()) View.GONE else View.VISIBLE
        }else{
            isUpdate = false
        }
    }

    override fun getWorkingLifeSuccess(data: PageInfo<Dict?>) {
    }

    /**
     * Save and update failures are ignored here, so the screen stays open and the user gets no
     * message from this class.
     */
    override fun onSaveError(error: String) {
    }

    /**
     * Both a successful save and a successful update close the screen.
     */
    override fun onSaveSuccess(msg: String) {
        finish()
    }

    override fun onUpdateError(error: String) {
    }

    override fun onUpdateSuccess(msg: String) {
        finish()
    }
}
