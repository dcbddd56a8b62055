package com.example.totomohiro.hnstudy.ui.main.mine

import com.example.totomohiro.hnstudy.R
import com.example.totomohiro.hnstudy.utils.UserUtils
import com.yz.base.mvp.BasePresenterImpl
import com.yz.base.util.SpUtil
import com.yz.base.util.ToastUtil
import com.yz.net.HttpRequest
import com.yz.net.bean.MineEntity
import com.yz.net.bean.Result
import com.yz.net.bean.study.AchievementInfoBean
import com.yz.net.bean.study.signin.GetSignInStatusBean
import com.yz.net.bean.thesisDefense.ThesisDefenseStudentInfo
import com.yz.net.bean.user.GetUserInfoBean
import com.yz.net.bean.user.Student
import com.yz.net.callback.HttpCallback
import java.io.File
import org.json.JSONObject

class MinePresenter : BasePresenterImpl<MineContract.View>(), MineContract.Presenter {

    override fun getInfo() {
        HttpRequest.request.get(
            "https://api.example/haip-auth-server/oapi/user-detail",
            null,
            object : HttpCallback<GetUserInfoBean>() {
                override fun onSuccess(result: Result<GetUserInfoBean>) {
                    mView?.getInfoSuccess(result.data)
                    // Report the platform again when the server has no platform or registration id
                    if (result.data?.platform.isNullOrEmpty() || result.data?.registrationId.isNullOrEmpty()) {
                        UserUtils.updatePlatform("login")
                    }
                }

                override fun onError(result: Result<GetUserInfoBean>) {
                    mView?.getInfoError(result.message)
                }
            }
        )
    }

    override fun getUnReadNumber() {
        if (!SpUtil.isLogin()) {
            mView?.getUnReadMsgNumber("0")
            return
        }
        HttpRequest.request.get(
            "https://api.example/haip-biz/notice/getUnReadNumber",
            null,
            object : HttpCallback<String>() {
                override fun onSuccess(result: Result<String>) {
                    mView?.getUnReadMsgNumber(result.data.takeIf { !it.isNullOrEmpty() } ?: "0")
                }

                override fun onError(result: Result<String>) {
                    mView?.getUnReadMsgNumber("0")
                }
            }
        )
    }

    override fun isBind() {
        if (SpUtil.isLogin()) {
            HttpRequest.request.postJson(
                "https://api.example/haip-biz/user-student/is-bind",
                JSONObject(),
                object : HttpCallback<String>() {
                    override fun onSuccess(result: Result<String>) {
                        mView?.isBind(result)
                    }

                    override fun onError(result: Result<String>) {
                        mView?.isBind(result)
                    }
                }
            )
            getTeacherInfo()
        }
    }

    override fun getInfoBind() {
        HttpRequest.request.get(
            "https://api.example/haip-biz/student/info",
            null,
            object : HttpCallback<Student>() {
                override fun onSuccess(result: Result<Student>) {
                    mView?.getInfoBindSuccess(result.data)
                    getThesisDefenseStudentInfo()
                }

                override fun onError(result: Result<Student>) {
                    mView?.getInfoBindError(result.message)
                }
            }
        )
    }

    override fun getAchievementInfo() {
        HttpRequest.request.postJson(
            "https://api.example/haip-biz/app/achievement/info",
            JSONObject(),
            object : HttpCallback<AchievementInfoBean>() {
                override fun onSuccess(result: Result<AchievementInfoBean>) {
                    mView?.getAchievementInfoSuccess(result.data)
                }

                override fun onError(result: Result<AchievementInfoBean>) {
                    mView?.getAchievementInfoError(result.message)
                }
            }
        )
    }

    override fun getSignInStatus() {
        HttpRequest.request.get(
            "https://api.example/haip-biz/sign/info",
            null,
            object : HttpCallback<GetSignInStatusBean>() {
                override fun onSuccess(result: Result<GetSignInStatusBean>) {
                    mView?.getSignStatusSuccess(result.data)
                }

                override fun onError(result: Result<GetSignInStatusBean>) {

                }
            }
        )
    }

    override fun uploadImg(filePath: String) {
        HttpRequest.request.upload(
            File(filePath),
            object : HttpCallback<String>() {
                override fun onSuccess(result: Result<String>) {
                    val mobile = SpUtil.getUser().getString("mobile", "")
                    val head = result.data
                    modifyUserInfo(
                        JSONObject(
                            mapOf(
                                "headPic" to head,
                                "mobile" to mobile,
                                "account" to mobile
                            )
                        ), head
                    )
                }

                override fun onError(result: Result<String>) {
                    ToastUtil.showToast("上传失败 ${result.message}")
                }
            }
        )
    }

    override fun signIn() {
        HttpRequest.request.postJson(
            "https://api.example/haip-biz/sign/signin",
            JSONObject(),
            object : HttpCallback<String>() {
                override fun onSuccess(result: Result<String>) {
                    mView?.signInSuccess()
                }

                override fun onError(result: Result<String>) {
                    mView?.signInError()
                }
            }
        )
    }

    override fun getThesisDefenseStudentInfo() {
        HttpRequest.request.postJson(
            "https://api.example/haip-activity/thesisDefense/getStudentInfoByXyUserId",
            JSONObject(),
            object : HttpCallback<ThesisDefenseStudentInfo>() {
                override fun onSuccess(result: Result<ThesisDefenseStudentInfo>) {
                    val data = result.data
                    if (data == null) {
                        mView?.getThesisDefenseStudentInfoError()
                        return
                    }
                    mView?.getThesisDefenseStudentInfoSuccess(data)
                }

                override fun onError(result: Result<ThesisDefenseStudentInfo>) {
                    mView?.getThesisDefenseStudentInfoError()
                }
            }
        )
    }

    private var universityMineEntity: MineEntity? = null
    private var majorMineEntity: MineEntity? = null
    private var classMineEntity: MineEntity? = null
    private var studentInformationMineEntity: MineEntity? = null
    private var electronicContractMineEntity: MineEntity? = null
    private var mailingAddressMineEntity: MineEntity? = null
    private var thesisDefenseMineEntity: MineEntity? = null

    override fun getMineEntityList(
        list: MutableList<MineEntity>,
        contractPdf: String?,
        thesisDefenseStage: Int?
    ) {
        list.clear()
        if (universityMineEntity == null) {
            universityMineEntity = MineEntity(R.string.my_university, R.mipmap.ic_mine_my_school)
        }
        universityMineEntity?.let { list.add(it) }
        if (majorMineEntity == null) {
            majorMineEntity = MineEntity(R.string.my_major, R.mipmap.ic_mine_my_major)
        }
        majorMineEntity?.let { list.add(it) }
        if (classMineEntity == null) {
            classMineEntity = MineEntity(R.string.my_class, R.mipmap.ic_mine_my_class)
        }
        classMineEntity?.let { list.add(it) }
        if (studentInformationMineEntity == null) {
            studentInformationMineEntity = MineEntity(
                R.string.student_information,
                R.mipmap.ic_mine_student_application
            )
        }
        studentInformationMineEntity?.let { list.add(it) }
        if (!contractPdf.isNullOrEmpty()) {
            if (electronicContractMineEntity == null) {
                electronicContractMineEntity = MineEntity(
                    R.string.electronic_contract,
                    R.mipmap.ic_mine_electronic_contract
                )
            }
            electronicContractMineEntity?.let { list.add(it) }
        }
        if (mailingAddressMineEntity == null) {
            mailingAddressMineEntity = MineEntity(
                R.string.mailing_address,
                R.mipmap.ic_mine_mailing_address
            )
        }
        mailingAddressMineEntity?.let { list.add(it) }
        if (thesisDefenseStage != null) {
            if (thesisDefenseMineEntity == null) {
                thesisDefenseMineEntity = MineEntity(
                    R.string.thesis_defense,
                    R.mipmap.ic_mine_thesis_defense
                )
            }
            thesisDefenseMineEntity?.let { list.add(it) }
        }
        mView?.getMineEntityList(list)
    }

    private fun modifyUserInfo(jsonObject: JSONObject, head: String?) {
        HttpRequest.request.postJson(
            "https://api.example/haip-auth-server/oapi/modify-user",
            jsonObject,
            object : HttpCallback<String>() {
                override fun onSuccess(result: Result<String>) {
                    mView?.modifyUserInfoSuccess(result, head)
                    val spEditor = SpUtil.getEditor("user")
                    spEditor?.putString("headPic", head)
                    spEditor?.apply()
                    ToastUtil.showToast("修改成功")
                }

                override fun onError(result: Result<String>) {
                    ToastUtil.showToast("修改失败")
                }
            }
        )
    }

    private fun getTeacherInfo() {
        HttpRequest.request.postJson(
            "https://api.example/haip-biz/dict/list",
            JSONObject(
                mapOf(
                    "pageNum" to 1,
                    "pageSize" to 1,
                    "dictType" to "contact_teacher"
                )
            ),
            object : HttpCallback<Result<Any>>() {
                override fun onSuccess(result: Result<Result<Any>>) {
                    val dictCode = result.data.rows?.firstOrNull()?.get("dictCode")?.toString()
                    dictCode?.let {
                        HttpRequest.request.postJson(
                            "https://api.example/haip-biz/dict/data/$it",
                            JSONObject(
                                mapOf(
                                    "pageNum" to 1,
                                    "pageSize" to 1
                                )
                            ),
                            object : HttpCallback<Result<Any>>() {
                                override fun onSuccess(result: Result<Result<Any>>) {
                                    val dictValue = result.data.rows?.firstOrNull()?.get("dictValue")?.toString()
                                    dictValue?.let {
                                        SpUtil.getEditor("config")?.putString("contact_teacher", dictValue)?.apply()
                                    }
                                }
                            }
                        )
                    }
                }
            }
        )
    }
}
