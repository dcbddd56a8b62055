package com.yz.net.bean.online

/**
 * A free trial (audition) lesson.
 */
data class VideoOnlineTrial(
    var trialId: Int = 0,
    var trialTitle: String? = null,
    var trialDetail: String? = null,
    var trialCoverUrl: String? = null,
    var professor: String? = null
)
