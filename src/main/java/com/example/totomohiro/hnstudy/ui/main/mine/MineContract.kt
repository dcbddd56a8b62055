/*
 * The presenter gathers what the profile tab shows: user info, the unread count, the binding
 * state, the bound student record, achievements, sign-in status and thesis defense info. It also
 * uploads an image and signs the user in.
 */
package com.example.totomohiro.hnstudy.ui.main.mine

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.MineEntity
import com.yz.net.bean.Result
import com.yz.net.bean.study.AchievementInfoBean
import com.yz.net.bean.study.signin.GetSignInStatusBean
import com.yz.net.bean.thesisDefense.ThesisDefenseStudentInfo
import com.yz.net.bean.user.GetUserInfoBean
import com.yz.net.bean.user.Student

class MineContract {
    interface View : BaseView {
        fun getInfoSuccess(data: GetUserInfoBean?)
        fun getInfoError(message: String)
        fun getUnReadMsgNumber(unReadMsgNumber: String)
        /**
         * isBind gets the whole Result, which may be null, rather than only its data.
         */
        fun isBind(result: Result<String>?)
        fun getInfoBindSuccess(data: Student?)
        fun getInfoBindError(message: String)
        fun getAchievementInfoSuccess(data: AchievementInfoBean?)
        fun getAchievementInfoError(message: String)
        fun getSignStatusSuccess(data: GetSignInStatusBean?)
        fun modifyUserInfoSuccess(result: Result<String>?, head: String?)
        /**
         * signInSuccess, signInError and getThesisDefenseStudentInfoError carry no data, so only
         * some failures reach the view with a message.
         */
        fun signInSuccess()
        fun signInError()
        fun getThesisDefenseStudentInfoSuccess(data: ThesisDefenseStudentInfo?)
        fun getThesisDefenseStudentInfoError()
        fun getMineEntityList(list: MutableList<MineEntity>)
    }

    interface Presenter : BasePresenter<View> {
        fun getInfo()
        fun getUnReadNumber()
        fun isBind()
        fun getInfoBind()
        fun getAchievementInfo()
        fun getSignInStatus()
        fun uploadImg(filePath: String)
        fun signIn()
        fun getThesisDefenseStudentInfo()
        fun getMineEntityList(list: MutableList<MineEntity>, contractPdf: String?, thesisDefenseStage: Int?)
    }
}
