/*
 * Lists every request the thesis-defence screens can make and every answer they can receive, which
 * lets one presenter serve several screens. Results arrive in success and error pairs. Some
 * callbacks echo an input back, such as the upload's isReport flag or the stage number, so a
 * screen can tell which of several similar requests finished. The presenter also offers pure
 * converters between the stage and rating values in string and integer form.
 */
package com.example.totomohiro.hnstudy.ui.thesis.defense

import com.yz.base.mvp.BasePresenter
import com.yz.base.mvp.BaseView
import com.yz.net.bean.BusinessPics
import com.yz.net.bean.thesisDefense.CommitInformation
import com.yz.net.bean.thesisDefense.ThesisDefense
import com.yz.net.bean.thesisDefense.ThesisDefenseStudentInfo
import com.yz.net.bean.user.Student
import java.io.File

/**
 * Contract shared by the thesis-defence screens and ThesisDefensePresenter.
 */
class ThesisDefenseContract {

    interface View : BaseView {
        fun commitInformationSuccess()
        fun commitInformationError(message: String)
        /**
         * isReport echoes the flag given to upLoadFile, so the view knows which upload this result
         * belongs to.
         */
        fun upLoadFileSuccess(data: String, isReport: Boolean)
        fun upLoadFileError(message: String, isReport: Boolean)
        fun insertThesisDefenseSuccess()
        fun insertThesisDefenseError(message: String)
        fun getThesisDefenseInfoSuccess(data: ThesisDefense)
        fun getThesisDefenseInfoError(message: String)
        fun getThesisDefenseStudentInfoSuccess(data: ThesisDefenseStudentInfo)
        /**
         * No message is passed; the view learns only that the request failed.
         */
        fun getThesisDefenseStudentInfoError()
        /**
         * stage echoes the dispDefenseStage that was requested, so replies for different stages
         * can be told apart.
         */
        fun myThesisDefenseStageSuccess(data: ThesisDefense, stage: Int)
        fun myThesisDefenseStageError(message: String, stage: Int)
        fun getStudentInfoSuccess(data: Student)
        fun getStudentInfoError(message: String)
        fun getBusinessPicsInfoSuccess(data: BusinessPics)
        fun getBusinessPicsInfoError(message: String)
    }

    interface Presenter : BasePresenter<View> {
        fun getThesisDefenseStudentInfo()
        fun myThesisDefenseStage(dispDefenseStage: Int)
        fun getStudent()
        fun commitInformation(params: CommitInformation)
        fun upLoadFile(file: File, isReport: Boolean)
        fun insertThesisDefense(thesisDefense: ThesisDefense)
        fun getThesisDefenseInfo(thesisDefenseId: Int)
        /**
         * The stage argument is nullable, unlike myThesisDefenseStage.
         */
        fun getBusinessPicsInfo(currentDefenseStageInt: Int?)
        /**
         * These four converters map between the string and integer forms of the stage and the
         * rating status, and each accepts null input.
         */
        fun convertStage2Int(currentDefenseStageStr: String?): Int
        fun convertStage2String(currentDefenseStageInt: Int?): String
        fun convertRatingStatus2Int(ratingStatusStr: String?): Int
        fun convertRatingStatus2String(ratingStatusInt: Int?): String
        fun getPaperTitle(thesisDefense: ThesisDefense): String?
    }
}
