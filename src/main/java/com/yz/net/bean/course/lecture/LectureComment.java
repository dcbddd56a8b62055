/*
 * Lecture comment whose replies nest as LectureComment objects in replyList. Fields are read
 * through getters only, except the like count, the like flag and the local expand flag, which have
 * setters so a screen can change a comment in place after a like without reloading it.
 */
package com.yz.net.bean.course.lecture;

import java.util.List;

/**
 * 讲堂评论，回复也用同一结构（replyList 为空）
 */
public class LectureComment {

    /**
     * Replies refer to a top comment through this id in their parentId.
     */
    private int commentId;

    /**
     * 评论人id
     */
    private String userId;

    private String studentName;

    /**
     * 头像路径
     */
    private String headPic;

    private String content;

    /**
     * 评论时间(毫秒)
     */
    private long createTime;

    /**
     * 点赞数
     */
    private int diggs;

    /**
     * 当前用户是否已点赞：0 否，1 是
     */
    private int digg;

    /**
     * 所属评论id，顶层评论为 0
     */
    private int parentId;

    /**
     * 被回复人姓名
     */
    private String replyStudentName;

    /**
     * Null until filled, since the field has no initialiser, so check it before iterating.
     */
    private List<LectureComment> replyList;

    /**
     * 是否展开回复(本地)
     */
    private boolean showSubComment;

    public int getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDiggs() {
        return diggs;
    }

    /**
     * No check ties this count to digg; a caller that turns digg from 0 to 1 also has to raise
     * diggs, for example from 4 to 5.
     */
    public void setDiggs(int diggs) {
        this.diggs = diggs;
    }

    /**
     * Despite the boolean-style name this returns the int flag, 0 or 1, so it has to be compared
     * with 1.
     */
    public int isDigg() {
        return digg;
    }

    public void setDigg(int digg) {
        this.digg = digg;
    }

    public int getParentId() {
        return parentId;
    }

    public String getReplyStudentName() {
        return replyStudentName;
    }

    public List<LectureComment> getReplyList() {
        return replyList;
    }

    /**
     * Local only; as a Java boolean field it starts false.
     */
    public void setShowSubComment(boolean showSubComment) {
        this.showSubComment = showSubComment;
    }
}
