/*
 * A student's profile together with a token, filled in through the constructor. Only nickname and
 * token can be changed afterwards; every other field is read-only.
 */
package com.galnolia.runtogether.model;

/**
 * 学生个人信息对象模型.
 */

@SuppressWarnings("UnusedDeclaration")
public final class UserInfo {
    private String class_id;
    private String college;
    private String name;
    private String nickname;
    private String student_id;
    private String token;

    /**
     * Takes its arguments in the order name, nickname, student_id, class_id, token, college, which
     * differs from the field order, so positional callers must match it exactly.
     */
    public UserInfo(String name, String nickname, String student_id, String class_id, String token, String college) {
        super();
        this.class_id = class_id;
        this.name = name;
        this.nickname = nickname;
        this.student_id = student_id;
        this.token = token;
        this.college = college;
    }

    public final String getClass_id() {
        return class_id;
    }

    public final String getCollege() {
        return college;
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns name when nickname is null or empty.
     */
    public final String getNickname() {
        return (nickname != null && !nickname.isEmpty())?(nickname):(name);
    }

    public final String getStudent_id() {
        return student_id;
    }

    public final String getToken() {
        return token;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
