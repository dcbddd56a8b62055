/*
 * Shows one homework's questions, attachments and submitted answer, and runs in three modes picked
 * by the "type" extra: 1 shows the stored answer, 2 edits text answers and 3 picks and uploads
 * images. In mode 1 the screen launches itself in mode 3 or 2 with request codes 101 or 102. The
 * child submits through the presenter and returns its joined URL string or answer JSON as its
 * result. The parent keeps that result in sbUrl or answerJson, and onResume folds it into
 * listData, listUrl and fileUrl and then clears it. With no child result, mode 1 asks the
 * presenter for the stored answer, and getAnswerSuccess fills the same lists.
 */
package com.example.totomohiro.hnstudy.ui.course.details.homework.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.adapter.course.homework.HomeworkDetailAdapter
import com.example.totomohiro.hnstudy.adapter.course.homework.HomeworkDetailTextAdapter
import com.example.totomohiro.hnstudy.adapter.course.homework.HomeworkFileAdapter
import com.example.totomohiro.hnstudy.glide.ShowImageUtils
import com.example.totomohiro.hnstudy.ui.course.details.appendix.details.CourseAppendixDetailsActivity
import com.example.totomohiro.hnstudy.ui.image.ShowImageActivity
import com.example.totomohiro.hnstudy.ui.web.WebViewActivity
import com.example.totomohiro.hnstudy.utils.SelectImageUtils
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.common.ImageLoader
import com.yz.base.dialog.ProgressLoadingDialog
import com.yz.base.dialog.WarnDialog
import com.yz.base.mvp.BaseMVPActivity
import com.yz.base.util.BaseUtil
import com.yz.base.util.DateTimeUtils
import com.yz.base.util.GsonUtil
import com.yz.base.util.KLog
import com.yz.base.util.ToastUtil
import com.yz.base.util.click.AntiShake
import com.yz.net.HttpRequest
import com.yz.net.bean.Result
import com.yz.net.bean.homework.AnswerBean
import com.yz.net.bean.homework.AnswerDetailBean

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * 作业详情
 */
@Suppress("UNREACHABLE_CODE")
class HomeworkDetailsActivity(private val layoutRes: Int = R.layout.activity_homework_details) :BaseMVPActivity<HomeworkDetailsContract.View, HomeworkDetailsPresenter>()
    , HomeworkDetailsContract.View, View.OnClickListener, OnItemChildClickListener, OnItemClickListener {
    /**
     * 提交作业类型:1-已提交，2-文本提交，3-图片提交
     */
    private var type =1
    /**
     * 课程作业id
     */
    private var homeworkId =0
    /**
     * 作业详情，为获取直接显示问题用
     */
    private var homeworkDetail:String?= null
    /**
     * 作业答案详情id
     */
    private var homeworkAnswerId =0
    /**
     * 作业名，预留可能性
     */
    private var homeworkName:String?= null
    /**
     * 作业是否保存过
     */
    private var answerState =0
    /**
     * Passed to the presenter as the insert-or-update flag on submit, forwarded to child screens,
     * and set true by the re-upload button.
     */
    private var isUpdate=false
    /**
     * 老师回复
     */
    private  var mClTeachersReply: ConstraintLayout? = null
    /**
     * 分数
     */
    private  var mTvScore: TextView? = null
    /**
     * 评语
     */
    private  var mTvComment: TextView? = null
    /**
     * 底部容器
     */
    private  var mClBottom: ConstraintLayout? = null
    /**
     * 图片上传
     */
    private  var mLlImageUpload: LinearLayout? = null
    /**
     * 文本上传
     */
    private  var mLlTextUpload: LinearLayout? = null
    /**
     * 重新上传
     */
    private  var mBtReUpload: Button? = null
    /**
     * 文件适配器
     */
    private var mHomeworkFileAdapter: HomeworkFileAdapter? = null
    /**
     * 提交作业适配器
     */
    private var mHomeworkDetailAdapter: HomeworkDetailAdapter? = null
    /**
     * 提交作业适配器
     */
    private var mHomeworkDetailTextAdapter: HomeworkDetailTextAdapter? = null
    /**
     * 提交作业文件集合
     */
    private val listUrl: MutableList<String> = ArrayList()
    /**
     * 提交作业文件集合
     */
    private val fileUrl: MutableList<String> = ArrayList()
    /**
     * 提交作业答案json对象
     */
    private var answerJson: JSONObject?=null
    /**
     * 问题答案列表
     */
    private val listData: MutableList<AnswerBean> = ArrayList()
    /**
     * 作业附件
     */
    private val mAppendixListData: MutableList<String> = ArrayList()
    /**
     * 用来提交的文件url
     */
    private var sbUrl: StringBuilder? = null
    /**
     * Files built from the paths returned by the image picker (request 100); cleared on each pick
     * and handed to upImgList.
     */
    private val listFile: MutableList<File> = ArrayList()
    /**
     * Main-thread handler used to delay turning picked images into files by 100 ms after the
     * progress dialog is shown.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * 进度条
     */
    private var mDialog: ProgressLoadingDialog? = null
    /**
     * 提交作业文件
     */
    private  var mClAnswerFile: ConstraintLayout? = null
    /**
     * 提交作业时间
     */
    private  var mTvSubmitTime: TextView? = null
    /*
     *作业附件
     */
    private var attach = ""
    /*
    *是否首次加载问题列表
     */
    private var isFirst=true

    /**
     * 设置标题
     * @return String
     */
    override fun setTitle(): String {
        // The title comes from a string resource and does not change with the mode.
        return getString(R.string.submit_homework)
    }

    /**
     * 资源文件
     * @return Int
     */
    override fun getLayoutRes() = layoutRes

    /**
     * 初始化view
     * @param savedInstanceState Bundle?
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Shown while picked images upload, and dismissed in upImgSuccess,
        // insertOrUpdateHomeworkSuccess, onError, or when no picked path gives a file.
        mDialog = ProgressLoadingDialog(getActivity())
        // Registers a loader so the ISNav image selector draws images through ShowImageUtils; the
        // safe call skips registration if getInstance returns null.
        ISNav.getInstance()?.init(object : ImageLoader {
            override fun displayImage(context: Context?, path: String?, imageView: AppCompatImageView?) {
                ShowImageUtils.showUrlImage(imageView, context, path)
            }
        })
        val mRecyclerView=findViewById<RecyclerView>(R.id.recycler_view_homework)
        val mRecyclerViewSubmit=findViewById<RecyclerView>(R.id.recycler_view_homework_submit)
        mClAnswerFile=findViewById(R.id.cl_answer_file)
        val mRecyclerViewFile=findViewById<RecyclerView>(R.id.recycler_view_file)
        mTvSubmitTime=findViewById(R.id.tv_submit_time)
        mClTeachersReply=findViewById(R.id.cl_teachers_reply)
        mTvScore=findViewById(R.id.tv_score)
        mTvComment=findViewById(R.id.tv_comment)
        mClBottom=findViewById(R.id.cl_bottom)
        mLlImageUpload=findViewById(R.id.ll_image_upload)
        mLlTextUpload=findViewById(R.id.ll_text_upload)
        val mBtSubmit=findViewById<Button>(R.id.bt_submit)
        mBtReUpload=findViewById(R.id.bt_re_upload)
        // Reads type, so the launch extras must already have been read by getBundle; a value other
        // than 1, 2 or 3 leaves every adapter null and the views as the layout sets them.
        when (type) {
            1 -> {
                mRecyclerView.visibility=View.VISIBLE
                mRecyclerViewSubmit.visibility=View.GONE
                mClAnswerFile?.visibility=View.GONE
                mClTeachersReply?.visibility= View.GONE
                mClBottom?.visibility= View.GONE
                // In mode 1 the file adapter is bound straight to listUrl, so a tapped position
                // equals a listUrl index.
                mHomeworkFileAdapter = HomeworkFileAdapter(listUrl,false)
                mHomeworkDetailAdapter = HomeworkDetailAdapter(listData, mAppendixListData,this)
                mRecyclerView.layoutManager = LinearLayoutManager(getActivity())
                mRecyclerView.adapter = mHomeworkDetailAdapter
            }
            2 -> {
                mRecyclerView.visibility=View.GONE
                mRecyclerViewSubmit.visibility=View.VISIBLE
                mClAnswerFile?.visibility=View.GONE
                mClTeachersReply?.visibility= View.GONE
                mClBottom?.visibility= View.VISIBLE
                mBtSubmit.visibility= View.VISIBLE
                // Mode 2 also binds the file adapter to listUrl, while questions are shown by the
                // text adapter in the second list.
                mHomeworkFileAdapter = HomeworkFileAdapter(listUrl,true)
                mTvSubmitTime?.visibility= View.GONE
                mHomeworkDetailTextAdapter = HomeworkDetailTextAdapter(listData, mAppendixListData,this)
                mRecyclerViewSubmit.layoutManager = LinearLayoutManager(getActivity())
                mRecyclerViewSubmit.adapter = mHomeworkDetailTextAdapter
            }
            3 -> {
                mRecyclerView.visibility=View.VISIBLE
                mRecyclerViewSubmit.visibility=View.GONE
                mClAnswerFile?.visibility=View.VISIBLE
                mClTeachersReply?.visibility= View.GONE
                mClBottom?.visibility= View.VISIBLE
                mBtSubmit.visibility= View.VISIBLE
                // Mode 3 binds the file adapter to fileUrl, which starts with an empty placeholder
                // at index 0. onItemChildClick treats that tile as the add-image button, so while
                // it is present a listUrl index is the adapter position minus 1.
                fileUrl.add("")
                mHomeworkFileAdapter = HomeworkFileAdapter(fileUrl,true)
                mTvSubmitTime?.visibility= View.GONE
                mHomeworkDetailAdapter = HomeworkDetailAdapter(listData, mAppendixListData,this)
                mRecyclerView.layoutManager = LinearLayoutManager(getActivity())
                mRecyclerView.adapter = mHomeworkDetailAdapter
            }
        }
        mLlImageUpload?.setOnClickListener(this)
        mLlTextUpload?.setOnClickListener(this)
        mBtSubmit.setOnClickListener(this)
        mBtReUpload?.setOnClickListener(this)
        mHomeworkFileAdapter?.setOnItemChildClickListener(this)
        // Submitted files and images are laid out four per row.
        mRecyclerViewFile.layoutManager = GridLayoutManager(getActivity(), 4)
        mRecyclerViewFile.adapter = mHomeworkFileAdapter
    }

    /**
     * Questions and the answer are loaded in onResume, which also runs when a child screen returns.
     */
    override fun initData() {
    }

    /**
     * 读取启动参数
     * @param intent    Intent    启动带过来的数据
     */
    override fun getBundle(intent: Intent) {
        // Defaults are mode 1 and ids of 0. A homeworkAnswerId of 0 makes the parent close itself
        // once a child screen returns a result.
        type=intent.getIntExtra("type",1)
        homeworkId=intent.getIntExtra("homeworkId",0)
        answerState=intent.getIntExtra("answerState",0)
        homeworkAnswerId=intent.getIntExtra("homeworkAnswerId",0)
        homeworkDetail=intent.getStringExtra("homeworkDetail")
        homeworkName=intent.getStringExtra("homeworkName")
        isUpdate=intent.getBooleanExtra("isUpdate",false)
        // The attachment string is split on commas, and dropLastWhile removes only trailing empty
        // pieces: "a.pdf,b.jpg," gives [a.pdf, b.jpg], while an empty piece in the middle is kept.
        this.attach = intent.getStringExtra("attach")?:""
        if (this.attach.isNotEmpty()) {
            if (this.attach.contains(",")) {
                this.mAppendixListData.addAll(this.attach.split(",".toRegex()).dropLastWhile { it.isEmpty() })
            } else {
                this.mAppendixListData.add(this.attach)
            }
            // When there are attachments but no usable question list, the detail becomes a JSON
            // array holding one empty string, so onResume builds a single blank question row for
            // the answer.
            if (homeworkDetail.isNullOrEmpty()||homeworkDetail=="[]"||homeworkDetail=="{}"){
                homeworkDetail="[\"\"]"
            }
        }
    }


    /**
     * 处理选图及图片、文本提交页面的返回结果
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 100 is the image picker, 101 is the image-submit child (mode 3) and 102 is the
        // text-submit child (mode 2); results other than RESULT_OK, or with no data, are ignored.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                100 -> {
                    mDialog?.show()
                    // Each non-empty path is turned into a file by SelectImageUtils.getBitmapFile,
                    // and null results are skipped. If no file is left, the dialog is dismissed
                    // here, because no upload callback would do it.
                    mHandler.postDelayed({
                        listFile.clear()
                        data.getStringArrayListExtra("result")?.asSequence()?.filterNot { it.isNullOrEmpty() }
                                ?.forEach { SelectImageUtils.getBitmapFile(it)?.let{file->listFile.add(file)}}
                        if(listFile.isNotEmpty())
                            mPresenter?.upImgList(listFile)
                        else
                            mDialog?.dismiss()
                    }, 100)
                }
                101 -> {
                    // The "|"-joined URL string is kept for onResume to show, which runs after
                    // this result is delivered.
                    data.getStringExtra("sbUrl")?.let{sbUrl= StringBuilder(it)}
                    if (homeworkAnswerId==0)
                        finish()
                }
                102 -> {
                    // Malformed JSON is only logged, and answerJson keeps its earlier value.
                    data.getStringExtra("answerJson")?.let{
                        try {
                            answerJson= JSONObject(it)
                        } catch (e:JSONException) {
                            KLog.eLog(e)
                        }
                    }
                    if (homeworkAnswerId==0)
                        finish()
                }
            }
        }
    }
    /**
     * The whole body runs in a try, so a parsing failure is logged and super.onResume is still
     * reached. The question rows are built once from homeworkDetail. One of three paths then runs:
     * a URL result from the image child, a JSON result from the text child, or, in mode 1 only, a
     * fetch of the stored answer.
     */
    override fun onResume() {
        try {
            mClBottom?.visibility= View.VISIBLE
            if (isFirst){
                listData.clear()
                if (!homeworkDetail.isNullOrEmpty()) {
                    GsonUtil.jsonToList(homeworkDetail, String::class.java)?.forEach {
                        val bean= AnswerBean()
                        // A question string equal to the whole attach string is stored as an empty
                        // problem; submit and answer matching map an empty problem back to the
                        // attach key.
                        bean.problem= if (attach==it) "" else it
                        listData.add(bean)
                    }
                }
                // Only the text adapter is refreshed here; the mode 1 and mode 3 list is refreshed
                // later on the same pass or by the answer callback.
                mHomeworkDetailTextAdapter?.notifyDataSetChanged()
                isFirst=false
            }
            KLog.eLog("answerState=$answerState,type=$type,homeworkAnswerId=$homeworkAnswerId")
            // A submitted answer viewed in mode 1 offers re-upload; otherwise the image and text
            // upload choices are shown.
            if (answerState==1&&type==1){
                mBtReUpload?.setText(R.string.re_upload)
                mBtReUpload?.visibility= View.VISIBLE
            }else {
                mBtReUpload?.visibility= View.GONE
                mLlImageUpload?.visibility= View.VISIBLE
                mLlTextUpload?.visibility= View.VISIBLE
            }

            // The string is split on "|", and trailing empties are dropped: "a.jpg|b.png|" gives
            // [a.jpg, b.png]. The submit time shows today because the answer was just sent. sbUrl
            // is nulled at the end so a later resume does not apply it again.
            if (null != sbUrl && sbUrl.toString().isNotEmpty()) {
                listUrl.clear()
                fileUrl.clear()
                mTvSubmitTime?.text = ("提交时间：" + DateTimeUtils.timeFormat("yyyy-MM-dd", System.currentTimeMillis()))
                sbUrl.toString().split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.let {
                    if (it.isNotEmpty()){
                        listUrl.addAll(it)
                        mHomeworkFileAdapter?.notifyDataSetChanged()
                        mClAnswerFile?.visibility=View.VISIBLE
                    }else{
                        mClAnswerFile?.visibility=View.GONE
                    }
                }
                mHomeworkDetailAdapter?.notifyDataSetChanged()
                mClBottom?.visibility= View.VISIBLE
                mBtReUpload?.setText(R.string.re_upload)
                mBtReUpload?.visibility= View.VISIBLE
                sbUrl = null
            } else if (null!=answerJson) {
                listUrl.clear()
                fileUrl.clear()
                // answerJson maps question text to answer. If there are no rows yet, one row is
                // made per key in map order. Otherwise each row takes the value whose key, with
                // the attach key read as an empty problem, equals its problem, and keys with no
                // matching row are ignored.
                answerJson.toString().let {
                    if (it.isNotEmpty()) {
                        val currentTimeMillis = System.currentTimeMillis()
                        @Suppress("UNCHECKED_CAST")
                        val questionMap = GsonUtil.jsonToBean(it, Map::class.java) as Map<String, String?>
                        if (listData.isEmpty()) {
                            for ((key, value) in questionMap) {
                                val bean= AnswerBean()
                                bean.problem= if (attach==key) "" else key
                                bean.answer= value ?: ""
                                bean.insertType= 1
                                bean.createTime= currentTimeMillis
                                listData.add(bean)
                            }
                        } else {
                            listData.forEach { answerBean ->
                                for ((key, value) in questionMap) {
                                    val realKey=  if (attach==key) "" else key
                                    if (answerBean.problem == realKey) {
                                        answerBean.answer= value ?: ""
                                        answerBean.insertType= 1
                                        answerBean.createTime= currentTimeMillis
                                    }
                                }
                            }
                        }
                    }
                }
                // A text answer replaces any file list, so the file section is hidden.
                mClAnswerFile?.visibility=View.GONE
                mHomeworkDetailAdapter?.notifyDataSetChanged()
                mHomeworkDetailTextAdapter?.notifyDataSetChanged()
                mClBottom?.visibility= View.VISIBLE
                mBtReUpload?.setText(R.string.re_upload)
                mBtReUpload?.visibility= View.VISIBLE
                // Cleared so the returned answer is applied only once.
                answerJson = null
            } else {
               // With no child result, only mode 1 loads the stored answer; modes 2 and 3 start
               // from the rows built above.
               if(type == 1) {
                mPresenter?.getAnswer(homeworkAnswerId)
               }
            }
        }catch (e:Exception){
            KLog.eLog(e)
        }
        super.onResume()
    }

    /**
     * view点击事件
     * @param view View
     */
    override fun onClick(view: View) {
        val id = view.id
        // Returns early when AntiShake.clickCheck reports this click for the view id, so repeated
        // taps do not open two screens or submit twice.
        if(AntiShake.clickCheck(id)){
            return
        }
        when (id) {
            // Opens this same activity in image mode with all current state forwarded; its result
            // comes back as request 101.
            R.id.ll_image_upload -> startActivityForResult(Intent(getActivity(), HomeworkDetailsActivity::class.java)
                    .putExtra("type", 3).putExtra("homeworkId", homeworkId).putExtra("homeworkName", homeworkName)
                    .putExtra("homeworkDetail", homeworkDetail).putExtra("answerState", answerState)
                    .putExtra("homeworkAnswerId", homeworkAnswerId)
                    .putExtra("isUpdate", isUpdate).putExtra("attach", attach)
                    , 101)
            // Opens this same activity in text mode; its result comes back as request 102.
            R.id.ll_text_upload -> startActivityForResult(Intent(getActivity(), HomeworkDetailsActivity::class.java)
                    .putExtra("type", 2).putExtra("homeworkId", homeworkId).putExtra("homeworkName", homeworkName)
                    .putExtra("homeworkDetail", homeworkDetail).putExtra("answerState", answerState)
                    .putExtra("homeworkAnswerId", homeworkAnswerId)
                    .putExtra("isUpdate", isUpdate).putExtra("attach", attach)
                    , 102)
            // Sends no request; it only shows the two upload choices again and marks the next
            // submission as an update.
            R.id.bt_re_upload -> {
                mClBottom?.visibility= View.VISIBLE
                mBtReUpload?.visibility= View.GONE
                mLlTextUpload?.visibility= View.VISIBLE
                mLlImageUpload?.visibility= View.VISIBLE
                isUpdate = true
            }
            // In mode 2, answerJson is built from the rows in order and stops with a toast naming
            // the first unanswered question, counted from 1. A row with an empty problem is keyed
            // by the attach string when there is one: attach "x.pdf" with problem "" gives key
            // "x.pdf". Equal problem texts share one key, and JSONObject.put keeps the last
            // answer.
            R.id.bt_submit -> try {
                if (type == 2) {
                    answerJson = JSONObject()
                    for (i in listData.indices) {
                        val data = listData[i]
                        if (data.answer.isEmpty()) {
                            ToastUtil.showToast("请填写第" + (i + 1) + "题")
                            return
                        }
                        val problem=data.problem
                        answerJson?.put(if (attach.isNotEmpty()&&problem.isEmpty()) attach else problem, data.answer)
                    }
                }
                // sbUrl is reset on each submit. Mode 3 joins every image path with a trailing "|"
                // ([a, b] gives "a|b|"), and needs at least one image. Mode 2 leaves the string
                // empty.
                sbUrl = StringBuilder()
                if (type == 3) {
                    if (listUrl.isEmpty()) {
                        ToastUtil.showToast("请至少添加一张图片")
                        return
                    } else {
                        for (i in listUrl.indices) {
                            sbUrl?.append(listUrl[i])?.append("|")
                        }
                    }
                }
                // The presenter is called only when the confirm button of the dialog is pressed;
                // in mode 3 answerJson is not set on this path.
                WarnDialog(getActivity(), "确定要提交吗？").leftTextColor(BaseUtil.getResColor(R.color.colorAccent))
                        .rightListener(object : WarnDialog.OnDialogSureClickListener {
                            override fun onDialogRightClick() {
                                mPresenter?.insertOrUpdateHomework(isUpdate, homeworkId, answerJson, sbUrl.toString(),homeworkAnswerId)
                            }
                        }).show()
            } catch (e:Exception) {
                KLog.eLog(e)
            }
        }
    }

    /**
     * Maps an adapter position to a listUrl index. The offset of 1 is used unless the mode is 1 or
     * fileUrl and listUrl are the same size. For example, in mode 3 with three images, fileUrl is
     * ["", a, b, c], and tapping position 2 opens listUrl[1], b.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val id = view.id
        if(AntiShake.clickCheck(id)){
            return
        }
        if (adapter == mHomeworkFileAdapter) {
            val listSize = listUrl.size
            val realPosition = if (this.type == 1 || fileUrl.size == listSize) {
                position
            } else {
                position - 1
            }
            when (id) {
                // Deleting removes the path from listUrl, then rebuilds fileUrl with the
                // placeholder first so adapter positions stay shifted by one.
                R.id.iv_delete -> {
                    listUrl.removeAt(realPosition)
                    fileUrl.clear()
                    fileUrl.add("")
                    fileUrl.addAll(listUrl)
                    mHomeworkFileAdapter?.notifyDataSetChanged()
                }
                R.id.iv_img -> when (type) {
                    1,2 -> seeFile(realPosition)
                    // Position 0 opens the picker only while there are fewer than 9 images, and
                    // the remaining allowance is passed on: six images allow three more, returned
                    // as request 100.
                    3 -> if (position == 0 && listSize < 9) {
                        SelectImageUtils.showSelectDialog(this, 9 - listSize, 100)
                    } else {
                        seeFile(realPosition)
                    }
                }
            }
        }
    }

    /**
     * 查看文件
     * @param realPosition Int
     */
    private fun seeFile(realPosition: Int) {
        // Chooses a viewer by file extension. Archives and PDFs open in the appendix screen with
        // the raw path, and Office documents open in a web view through an online viewer wrapping
        // the hosted URL. Images open in the image viewer with every submitted image so the user
        // can page through them, and any other type is downloaded.
        val fileUrl = listUrl[realPosition]
        val fileExtension = BaseUtil.getFileExtension(fileUrl)
        val  text = "文件${(realPosition + 1)}"
        when (fileExtension) {
            "zip", "rar", "7z", "pdf" -> startActivity(bundleOf("appendix_url" to fileUrl,"appendix_title" to text),CourseAppendixDetailsActivity::class.java)
            "doc", "xls", "ppt", "docx", "xlsx", "pptx" -> startActivity(bundleOf("url" to ("http://view.officeapps.live.com/op/view.aspx?src=https://cdn.homework.example/$fileUrl")
                    ,"title" to text),WebViewActivity::class.java)
            "jpg", "png", "gif", "jpeg" -> {
                val imagesData:MutableList<String> =ArrayList()
                listUrl.forEach { imagesData.add("https://cdn.homework.example/" + it) }
                startActivity(bundleOf("url" to ("https://cdn.homework.example/" + fileUrl),"urlList" to imagesData),ShowImageActivity::class.java)
            }
            else -> HttpRequest.getRequest().download(fileUrl, getActivity(), null)
        }
    }

    /**
     * Used for the homework's attachments, where position indexes mAppendixListData directly and
     * titles count from 1. Unlike seeFile, an image opens with a one-item list, so only that
     * attachment is shown.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val attachStr = mAppendixListData[position]
        val fileExtension = BaseUtil.getFileExtension(attachStr)
        val  text = "附件${(position + 1)}"
        when (fileExtension) {
            "zip", "rar", "7z", "pdf" -> startActivity(bundleOf("appendix_url" to attachStr,"appendix_title" to text),CourseAppendixDetailsActivity::class.java)
            "doc", "xls", "ppt", "docx", "xlsx", "pptx" -> startActivity(bundleOf("url" to ("http://view.officeapps.live.com/op/view.aspx?src=https://cdn.homework.example/$attachStr")
                    ,"title" to text),WebViewActivity::class.java)
            "jpg", "png", "gif", "jpeg" -> startActivity(bundleOf("url" to ("https://cdn.homework.example/" + attachStr),"urlList" to arrayListOf("https://cdn.homework.example/" + attachStr)),ShowImageActivity::class.java)
            else -> HttpRequest.getRequest().download(attachStr, getActivity(), null)
        }
    }
    /**
     * 获取答案成功
     * @param result Result<AnswerDetailBean>
     */
    override fun getAnswerSuccess(result: Result<AnswerDetailBean?>) {
        // An empty answerUrl means a text answer: answerDetail is merged into the rows the same
        // way onResume merges a returned JSON, with lmt as the time. Otherwise mode 1 shows the
        // "|"-separated files and the date from lmt. The teacher reply then sets the bottom bar,
        // and a null data shows the upload choices.
        listUrl.clear()
        fileUrl.clear()
        mBtReUpload?.visibility= View.GONE
        val data=result.data
        if (null != data) {
            val answerUrl = data.answerUrl
            val lmt=data.lmt
            when {
                answerUrl.isEmpty() -> data.answerDetail.let {
                    if (it.isNotEmpty()) {
                        @Suppress("UNCHECKED_CAST")
                        val questionMap = GsonUtil.jsonToBean(it, Map::class.java) as Map<String, String?>
                        if (listData.isEmpty()) {
                            for ((key, value) in questionMap) {
                                val bean= AnswerBean()
                                bean.problem= if (attach==key) "" else key
                                bean.answer= value ?: ""
                                bean.insertType= 1
                                bean.createTime= lmt
                                listData.add(bean)
                            }
                        } else {
                            listData.forEach { answerBean ->
                                for ((key, value) in questionMap) {
                                    val realKey=  if (attach==key) "" else key
                                    if (answerBean.problem == realKey) {
                                        answerBean.answer= value ?: ""
                                        answerBean.insertType= 1
                                        answerBean.createTime= lmt
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                    if (type ==1) {
                        // The date comes from lmt, formatted year-month-day, not from the current
                        // time.
                        mTvSubmitTime?.text = ("提交时间：" + DateTimeUtils.timeFormat("yyyy-MM-dd", lmt))
                        answerUrl.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.let {
                            if (it.isNotEmpty()) {
                                listUrl.addAll(it)
                                mHomeworkFileAdapter?.notifyDataSetChanged()
                                mClAnswerFile?.visibility=View.VISIBLE
                            } else {
                                mClAnswerFile?.visibility=View.GONE
                            }
                        }
                    }
                }
            }
            mHomeworkDetailAdapter?.notifyDataSetChanged()
            mHomeworkDetailTextAdapter?.notifyDataSetChanged()
            val score=data.score
            val evaluate=data.evaluate
            // The reply section appears when there is either a score or a comment; a missing
            // comment reads as "none".
            if (score.isNotEmpty()||evaluate.isNotEmpty()){
                mClTeachersReply?.visibility= View.VISIBLE
                if (score.isNotEmpty()) {
                    mTvScore?.text = ("评分：$score")
                    // A letter grade from A to D hides the bottom bar. Any other score text, such
                    // as "60", keeps it and labels the button for answering again.
                    if (score != "A" && score != "B" && score != "C" && score != "D") {
                        mClBottom?.visibility= View.VISIBLE
                        mBtReUpload?.setText(R.string.re_answer)
                        mBtReUpload?.visibility= View.VISIBLE
                    }else{
                        mClBottom?.visibility= View.GONE
                    }
                }else{
                    // A comment with no score shows "not rated" and still offers re-upload.
                    mTvScore?.text = ("未评价")
                    mClBottom?.visibility= View.VISIBLE
                    mBtReUpload?.setText(R.string.re_upload)
                    mBtReUpload?.visibility= View.VISIBLE
                }
                if (evaluate.isNotEmpty()) {
                    mTvComment?.text = ("评语：$evaluate")
                } else {
                    mTvComment?.text = ("评语：无")
                }
            }else{
                // With no teacher reply, a submitted answer viewed in mode 1 offers re-upload, and
                // every other case shows the upload choices.
                if (answerState == 1&&type ==1) {
                    mClTeachersReply?.visibility= View.GONE
                    mClBottom?.visibility= View.VISIBLE
                    mBtReUpload?.setText(R.string.re_upload)
                    mBtReUpload?.visibility= View.VISIBLE
                }else {
                    mBtReUpload?.visibility= View.GONE
                    mLlImageUpload?.visibility= View.VISIBLE
                    mLlTextUpload?.visibility= View.VISIBLE
                }
            }
        }else {
            mBtReUpload?.visibility= View.GONE
            mLlImageUpload?.visibility= View.VISIBLE
            mLlTextUpload?.visibility= View.VISIBLE
        }
    }
    /**
     * 上传图片成功
     * @param urls MutableList<String>
     */
    override fun upImgSuccess(urls: List<String?>?) {
        // Null URLs are dropped before appending. fileUrl is rebuilt with the placeholder only
        // while there are fewer than 9 images. At 9 images fileUrl matches listUrl in size, so
        // onItemChildClick stops shifting positions.
        urls?.let { listUrl.addAll(it.filterNotNull()) }
        fileUrl.clear()
        if (listUrl.size < 9) {
            fileUrl.add("")
        }
        fileUrl.addAll(listUrl)
        mHomeworkFileAdapter?.notifyDataSetChanged()
        mDialog?.dismiss()
    }
    /**
     * 提交，修改成功
     * @param message String
     */
    override fun insertOrUpdateHomeworkSuccess(message: String) {
        // Returns the text answer if answerJson is set, otherwise the URL string, to the parent's
        // onActivityResult, and then closes this child screen.
        mDialog?.dismiss()
        ToastUtil.showToast(message)
        val intent = Intent()
        val answerJson=answerJson
        if ( null!=answerJson){
            intent.putExtra("answerJson", answerJson.toString())
        }else sbUrl?.let{sbUrl->
            intent.putExtra("sbUrl", sbUrl.toString())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 请求失败
     * @param message String?
     */
    override fun onError(message: String?) {
        // The dialog is dismissed and the message shown; re-upload is hidden so a failed load or
        // submit leaves only the upload choices.
        mDialog?.dismiss()
        ToastUtil.showToast(message)
        mBtReUpload?.visibility= View.GONE
    }

}
