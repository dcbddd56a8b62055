/*
 * Holds the endpoint addresses the network layer uses as compile-time string constants. Each one
 * is built by joining one of a few host roots and service prefixes to a resource path. The private
 * prefixes BIZ, FILE, UPLOAD, THESIS_DEFENSE and ACTIVITY reach callers only through the public
 * constants built from them. Some constants end in a query key followed by '=' and expect the
 * caller to add a value. Nothing is resolved at run time, so editing a root changes every constant
 * derived from it.
 */
package com.yz.net.config

/**
 * Every member is a const val, so code in other modules inlines the values at compile time and
 * must be rebuilt to see a change here.
 */
object Urls {

    /**
     * The trailing slash is needed because every prefix below adds its segment with no leading
     * slash.
     */
    const val BASE_URL = "https://service.eduapp.example/"

    /**
     * AUTH is public while the other service prefixes are private, so outside code can build
     * further auth paths but not biz or file ones.
     */
    const val AUTH = BASE_URL + "haip-auth-server/"
    private const val BIZ = BASE_URL + "haip-biz/"
    private const val FILE = BASE_URL + "haip-file/"
    /**
     * THESIS_DEFENSE and the ACTIVITY prefix further down both spell out the same activity segment
     * from BASE_URL, so editing one does not change the other.
     */
    private const val THESIS_DEFENSE = BASE_URL + "haip-activity/thesisDefense/"

    /**
     * A string template made only of const vals is still a constant expression, so this form and
     * the '+' form used elsewhere give the same kind of value.
     */
    const val DICT_LIST = "${BIZ}dict/list"

    //文件服务器
    const val MEDIA = "https://cdn.eduapp.example/"
    /**
     * Only UPLOAD_SINGLE and UPLOAD_MANY are derived from this host. Both contain 'upload', so
     * OkHttpInterceptor never logs them.
     */
    private const val UPLOAD = "https://upload.eduapp.example/"

    /**
     * Ends in a bare query key, so the caller adds the file location, for example appending
     * a/b.png gives download?fileUrl=a/b.png with no encoding done here. IMG_THUMB starts with
     * '&', so it only forms a valid parameter after a URL that already has a query like this one.
     * This URL also contains 'download', so OkHttpInterceptor skips it.
     */
    const val DOWNLOAD_FILE_URL = "${FILE}download?fileUrl="

    //图片压缩比例
    const val IMG_THUMB = "&type=thumb"

    const val UPLOAD_SINGLE = UPLOAD + "upload"//单个文件上传

    /**
     * The value after src= must be the full address of the document to show.
     */
    const val VIEW_OFFICE_APPS_LIVE = "http://view.officeapps.live.com/op/view.aspx?src="

    /**
     * Adding MEDIA leaves only the file's path on the media host for the caller to append. That
     * path is not encoded, so a '&' in it would be read as a parameter of the viewer.
     */
    const val VIEW_OFFICE_APPS_LIVE_MEDIA = VIEW_OFFICE_APPS_LIVE + MEDIA

    //异常上报
    const val ERROR_SAVE = "http://exc.eduapp.example/platform/exceptionInfo/save"

    /**
     * Appended directly to UPLOAD, which already ends in a slash.
     */
    const val UPLOAD_MANY = UPLOAD + "upload-many"//多个文件上传


    //用户
    const val GETUSERINFO = BASE_URL + "haip-auth-server/oapi/user-detail"//获取个人信息
    /**
     * This and the line above write out the same text as AUTH instead of using it, so a change to
     * AUTH would not reach them.
     */
    const val MODIFY_USER_INFO = BASE_URL + "haip-auth-server/oapi/modify-user"//修改个人信息
    const val UPVERSION = BIZ + "app/versionverify"   //检测当前版本号

    //注册
    const val RGISTERCODE = AUTH + "sms/send-register-code"//注册获取验证码
    const val REGISTER = AUTH + "register"  //注册请求注册接口
    const val UPDATE_MOBILE = AUTH + "oapi/update-mobile"//手机号修改
    const val REMOVE_CODE = AUTH + "sms/send-removeaccount-code"//注销账号获取验证码
    const val REMOVE_ACCOUNT = AUTH + "oapi/remove-account"//注销账号
    /**
     * UPDATE_PWD further down is a separate constant for a different path under AUTH, not an alias
     * of this one.
     */
    const val UPPWD = AUTH + "oapi/update-password"//修改密码
    const val IS_BIND_CLASS = BIZ + "user-student/is-bind"//判断是否绑定班级、任课老师单位、个人等等信息
    const val SET_DEFAULT_CLASSES = BIZ + "class-student/setDefault"//设置默认学习班级
    const val UPDATE_PLATFORM = BIZ + "user-student/updatePlatform"//更新当前选择的平台、平台数值

    //地区列表
    const val CITYLIST = BIZ + "area/list"

    //科目
    const val COURSEVIDOLIST = BIZ + "course-video/list_v1"
    const val CERT_LIST = BIZ + "app/cert/list"//证书列表

    //视频课程
    const val COURSE_INFO = BIZ + "course/info_v1?courseId="
    /**
     * COURSE_INFO and COURSE_INFO_ differ only by the _v1 path. Both end in courseId=, so
     * appending 42 gives info?courseId=42.
     */
    const val COURSE_INFO_ = BIZ + "course/info?courseId="
    const val SETFOCUS = BIZ + "course/setFocus"   //学习卡片   点击关注来添加和移除
    const val GETVIDEOPOSITION = BIZ + "course-video-log/list"//获取视频播放列表
    const val UPVIDEOTIME = BIZ + "course-video-log/insert"//上传视频看过的时间
    const val GETSTUDENTLOG = BIZ + "course-video-log/study-log"// 学习进度

    //作业
    const val GETHOMEWORKLUST = BIZ + "homework/mylist"//作业列表
    const val GETANSWER = BIZ + "homeworkanswer/info"//作业答案详情
    const val INSERTHOMEWORK = BIZ + "homeworkanswer/insert"//提交作业答案
    const val UPDATEHOMEWORK = BIZ + "homeworkanswer/update"//修改作业答案

    //课程评论
    const val ADDCOMMENT = BIZ + "videoLectureComment/review"//视频讲座添加点评
    const val COMMENT_DIGG = BIZ + "videoLectureComment/digg"//点赞评论
    const val COMMENT_DELETE = BIZ + "videoLectureComment/delete"//删除课程评论
    const val VIDEO_LECTURE_COMMENT = BIZ + "videoLectureComment/commentList"//列表

    //视频讲座
    const val VIDEOLECTURE_LIST = BIZ + "videoLecture/list"//视频讲座列表
    /**
     * The lecture id is appended by the caller, in the same way as the course id above.
     */
    const val LECTURE_DETAILS = BIZ + "videoLecture/info?lectureId="//视频讲座详情

    //邀请码
    const val BINDCLASS = BIZ + "user-student/bind"//绑定班级
    const val GETINFOPRAM = BIZ + "student/info-pram"//获取这个单位有没有填写其他信息

    //新闻
    const val CMS_LIST = BIZ + "cms/list"
    const val CMS_INFO = BIZ + "cms/info"

    //班级
    const val CLASS_INFO = BIZ + "classes/info"
    const val CLASS_LIST = BIZ + "classes/list"

    //首页
    const val HOME_INFO = BIZ + "app/index/info"

    //首页广告
    const val GET_ADLIST = BIZ + "ad/getAdList"
    const val ADD_ADCLICKS = BIZ + "ad/addClicks"

    //专业
    const val MAJOR_INFO = BIZ + "major/info"
    const val MAJOR_LIST = BIZ + "major/list"

    //学校
    const val SCHOOL_INFO = BIZ + "school/info"
    const val SCHOOL_LIST = BIZ + "school/list"

    //公告
    const val NOTICE_INFO = BIZ + "notice/info"
    const val NOTICE_MY_LIST = BIZ + "notice/mylist"

    //公告阅读
    const val NOTICE_READ = BIZ + "notice/read"

    //未读公告消息
    const val GET_UN_READ_MSG_NUMBER = BIZ + "notice/getUnReadNumber"

    //获取动画日期
    const val FESTIVALINFO = BIZ + "festivalInfo/now"

    //获取补充广告数据
    const val FESTIVALINFO_AD = BIZ + "festivalInfo/ad"

    //用户相关
    const val LOGIN = AUTH + "oauth/token"//登录验证用户登录信息
    const val LOGINCODE = AUTH + "sms/send-login-code"//发送短信验证码
    const val VERIFYCODE = AUTH + "sms/verify-code"//校验identity 验证码是否正确
    const val SENDCODE = AUTH + "sms/send-identity-code"//身份认证获取验证码
    /**
     * Unlike the other SMS routes, this one sits directly under AUTH rather than under its sms/
     * segment.
     */
    const val CODELOIN = AUTH + "sms-login"//验证码登录
    const val FORGET_PWD = AUTH + "boss/forgetPwd"//忘记密码重新设置密码
    const val UPDATE_PWD = AUTH + "boss/updatePwd"//修改密码
    const val SEND_FIND_PASSWORD_CODE = AUTH + "sms/send-find-password-code"//找回密码获取验证码
    const val SEND_MMOBILE_CODE = AUTH + "sms/send-mmobile-code"//修改手机号获取验证码

    //社会人士提交注册信息
    const val SEND_REGISTER_CODE_CV = AUTH + "sms/send-register-code-cv"

    //信息提交
    const val GET_STUDENT_EDUCATION_LIST = BIZ + "student-education/list"//查询信息   -- 横向列表
    /**
     * Each constant in this group shares one resource path and differs only in its last segment.
     * The language, honor, certificate and work groups below follow the same list, insert, update
     * and delete shape.
     */
    const val INSERT_STUDENT_EDUCATION = BIZ + "student-education/insert"//添加信息 -- 弹框编辑
    const val UPDATE_STUDENT_EDUCATION = BIZ + "student-education/update"//修改信息 -- 弹框编辑
    const val DELETE_STUDENT_EDUCATION = BIZ + "student-education/del"//删除信息

    //语言能力
    const val GET_STUDENT_LAN_LIST = BIZ + "student-lan/list"//查询信息   -- 横向列表
    const val INSERT_STUDENT_LAN = BIZ + "student-lan/insert"//添加信息 -- 弹框编辑
    const val UPDATE_STUDENT_LAN = BIZ + "student-lan/update"//修改信息 -- 弹框编辑
    const val DEL_STUDENT_LAN = BIZ + "student-lan/del"//删除信息

    //获奖经历
    const val GET_STUDENT_HONOR_LIST = BIZ + "student-honor/list"//查询信息   -- 横向列表
    const val INSERT_STUDENT_HONOR = BIZ + "student-honor/insert"//添加信息 -- 弹框编辑
    const val UPDATE_STUDENT_HONOR = BIZ + "student-honor/update"//修改信息 -- 弹框编辑
    const val DEL_STUDENT_HONOR = BIZ + "student-honor/del"//删除信息

    //职业资格证书
    const val LIST_STUDENT_TRAINING = BIZ + "studentTrainingCert/list"//查询信息   -- 横向列表
    const val INSERT_STUDENT_TRAINING = BIZ + "studentTrainingCert/insert"//添加信息 -- 弹框编辑
    const val UPDATE_STUDENT_TRAINING = BIZ + "studentTrainingCert/update"//修改信息 -- 弹框编辑
    /**
     * This group ends in delete while the other profile groups use del, so the suffix cannot be
     * built from one shared pattern.
     */
    const val DEL_STUDENT_TRAINING = BIZ + "studentTrainingCert/delete"//删除信息

    //工作经历
    const val GET_STUDENT_WORK_LIST = BIZ + "student-work/list"//查询信息   -- 横向列表
    const val INSERT_STUDENT_WORK = BIZ + "student-work/insert"//添加信息 -- 弹框编辑
    const val UPDATE_STUDENT_WORK = BIZ + "student-work/update"//修改信息 -- 弹框编辑
    const val DEL_STUDENT_WORK = BIZ + "student-work/del"//删除信息

    //检测提交个人全部信息是不是完整
    const val CHECKINFO = BIZ + "student/checkInfo?studentId="

    //提交个人信息
    const val STUDENT_INFO = BIZ + "student/info"//获取提交的个人信息
    /**
     * Insert and update go to separate paths, so the caller has to know whether the record already
     * exists.
     */
    const val INSERT_STUDENT_INFO = BIZ + "student/insert"
    const val UPDATE_STUDENT_INFO = BIZ + "student/update"
    const val CONTRACT_SIGN = BIZ + "student/contractSign"//电子合同

    //删除token令牌
    const val DEL_TOKEN = AUTH + "oapi/delToken"

    //隐私政策
    const val PRIVACY_POLICY = "https://user.eduapp.example/privacyPolicy"

    //网校商城
    const val HOME_SHOP_BANNER = "https://api.shop.eduapp.example/api/front/index/banners"//顶部的轮播图片

    /**
     * SHOP_URL and the two pages built from it are web pages on their own host, not endpoints
     * under BASE_URL. Its trailing slash lets the page paths be appended directly.
     */
    const val SHOP_URL = "https://h5.shop.eduapp.example/"//网校h5网页路径

    const val SHOP_ORDER_URL = SHOP_URL + "pages/users/order_list/index"//订单h5路径

    const val SHOP_ADDRESS_URL =
        SHOP_URL + "pages/users/user_address_list/index"//地址管理h5路径

    //广告曝光
    const val AD_EXPOSURE =
        "https://dynamic-api.partner.example/custom/dynamic/v1/crm/dynamicSave?schemaName=${"海纳易学广告曝光"}"

    //成就
    const val ACHIEVEMENT_INFO = BIZ + "app/achievement/info"//获取成就数据

    //服务协议
    const val SERVICE_AGREEMENT = "https://user.eduapp.example/agreement"//服务协议

    //活动
    private const val ACTIVITY = BASE_URL + "haip-activity/"
    /**
     * Built from the private ACTIVITY prefix declared just above this group.
     */
    const val SELECT_USERS_BY_MOBILE = ACTIVITY + "users/selectUsersByMobile"//根据电话获取是否有当前用户获取他们的id(XyUserId)
    const val BUSINESS_PICS_INFO = ACTIVITY + "businessPics/info"//查看推举
    const val ACTIVITY_LIST = ACTIVITY + "activity/list"
    const val ACTIVITY_INFO = ACTIVITY + "activity/getActivityDetail"

    //论文答辩
    const val THESIS_DEFENSE_GET_STUDENT_INFO_BY_XY_USER_ID =
        THESIS_DEFENSE + "getStudentInfoByXyUserId"//论文答辩获取个人信息
    /**
     * Each thesis-defense constant appends its last segment to THESIS_DEFENSE, which already ends
     * in a slash.
     */
    const val THESIS_DEFENSE_INFO = THESIS_DEFENSE + "info"//论文答辩获取信息
    const val THESIS_DEFENSE_INSERT = THESIS_DEFENSE + "insert"//论文答辩添加信息
    const val THESIS_DEFENSE_COMMIT_INFORMATION =
        THESIS_DEFENSE + "commitInformation"//论文答辩提交随堂信息
    const val THESIS_DEFENSE_MY_THESIS = THESIS_DEFENSE + "myThesis"//论文答辩获取随堂信息

    /**
     * Both templates are complete file addresses on their own host, not built from MEDIA or
     * DOWNLOAD_FILE_URL.
     */
    const val THESIS_DEFENSE_TEMPLATE_1 = "https://img.eduapp.example/alumni/shuoshiyaoqiu.docx"//论文答辩要求模版下载
    const val THESIS_DEFENSE_TEMPLATE_2 = "https://img.eduapp.example/alumni/shuoshiyanggao.docx"//论文答辩提纲模版下载

    //    学习详情
    const val FINISHNUMAANALYSIS = BIZ + "app/finishNumAanalysis"
    /**
     * The four constants in this group are sibling paths under the app segment of BIZ, sent
     * exactly as spelled here.
     */
    const val WATCHTIME_AANALYSIS = BIZ + "app/watchTimeAanalysis"
    const val WATCHLIVE_AANALYSIS = BIZ + "app/watchLiveTimesAanalysis"
    const val LDSRNADY_AANALYSIS = BIZ + "app/learnDaysAanalysis"

    //    视频在线
    const val VIDEOONLINE = BIZ + "videoOnlineTrial/list"//列表
    /**
     * The trial id is appended by the caller, in the same way as the course and lecture ids.
     */
    const val VIDEOONLINE_INFO = BIZ + "videoOnlineTrial/info?trialId="//详情
    /**
     * This one uses a different resource segment from the two constants above, although they share
     * a heading.
     */
    const val VIDEOONLINE_VIDEO = BIZ + "video-online/videolist"//查看在线听课是不是直播课

    //  日志上报系列接口
    const val INSERT_LOGIN_LOG = BIZ + "userLoginLog/insert"//登录日志
    /**
     * Both log endpoints take an insert under BIZ, each on its own resource path.
     */
    const val INSERT_VIDEO_LOG = BIZ + "courseVideoOperateLog/insert"//视频日志

    //    学习报告
    const val LEARNREPORT = BIZ + "app/learnReport"//学习报告
    const val LEARN_PATH = BIZ + "app/learnPath"//查看学习路径
    const val GET_LEARN_INFO = BIZ + "app/learn/info"//获取最近学习

    const val LEARNPATHINFO = BIZ + "app/learnPathCInfo"//半年学习课程
    /**
     * Sits under the learnReport path, one segment deeper than LEARNREPORT.
     */
    const val LEARNDAY = BIZ + "app/learnReport/getSemester"//获取时间段
    const val LEARNSITUATION_DATA = BIZ + "app/learnSituation/timeData"

    //学习首页
    const val GET_MY_COURSE_LIST = BIZ + "mycourse/list"//已学课程列表
    /**
     * SIGN_IN and SIGN_IN_STATUS share the sign segment and differ only in their last part.
     */
    const val SIGN_IN = BIZ + "sign/signin"//签到
    const val SIGN_IN_STATUS = BIZ + "sign/info"//签到状态
    const val GET_SEARCH_WORD = BIZ + "searchWord/wordList"//获取搜索口令
    /**
     * Like most constants in this object, it is a plain path under BIZ with no query part.
     */
    const val GET_WEEKLATELY_COURSE = BIZ + "app/getWeekLatelyCourses"//最近一周课程

}
