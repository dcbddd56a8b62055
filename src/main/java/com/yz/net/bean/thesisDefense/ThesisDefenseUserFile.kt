package com.yz.net.bean.thesisDefense

/**
 * A file the student uploaded at one stage.
 */
class ThesisDefenseUserFile {
    var stage: Int = 0
    var fileUrl: String? = null
    var fileName: String? = null
}
