package com.yz.net.bean.thesisDefense

/**
 * 论文答辩：学生上传的阶段文件（列表只被判断是否为空）
 */
class ThesisDefenseUserFile
