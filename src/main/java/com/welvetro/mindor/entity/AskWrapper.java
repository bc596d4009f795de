/*
 * Bean for a user question: user id, group id, problem text, a file list and two status values,
 * all reached through getters and setters. Every field is a String or a boxed Integer, so an unset
 * field reads as null rather than 0. replyStatus is declared at the end of the class but behaves
 * like the other fields.
 */
package com.welvetro.mindor.entity;

public class AskWrapper {

    private String userId;
    /**
     * groupId : 3
     * problem : 开关打不开
     * replyStatus
     */

    private Integer groupId;
    private String problem;
    /**
     * Holds the attachments as a single String, so how several files are encoded is left to the
     * caller.
     */
    private String fileList;
    //1 解决
    //0 未解决
    private Integer handleStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public Integer getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(Integer handleStatus) {
        this.handleStatus = handleStatus;
    }

    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    public Integer getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(Integer replyStatus) {
        this.replyStatus = replyStatus;
    }

    private Integer replyStatus;
}
