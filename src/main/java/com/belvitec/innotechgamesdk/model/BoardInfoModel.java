/*
 * Serializable holder for a game notice: content, title, title colour, type and an update URL.
 * getBaseUrl and getUrlName split that URL at its last slash into a prefix and a trailing name,
 * and the other members just read or set the fields.
 */
package com.belvitec.innotechgamesdk.model;

import android.text.TextUtils;

import java.io.Serializable;

public class BoardInfoModel implements Serializable {

    private String board_content; //游戏公告内容
    private String board_title; //游戏公告标题
    private String board_title_color; //游戏公告标题颜色
    private int board_type; //游戏公告类型
    private String board_update_url; //更新图片的url

    /**
     * Keeps everything up to and including the last slash: a/b/c.png gives a/b/. Null or empty
     * gives an empty string. A URL with no slash also gives an empty string, because lastIndexOf
     * returns -1 and substring(0, 0) is empty.
     */
    public String getBaseUrl() {
        return !TextUtils.isEmpty(board_update_url) ? board_update_url.substring(0, board_update_url.lastIndexOf("/") + 1) : "";
    }

    public String getBoard_content() {
        return board_content;
    }

    public String getBoard_title() {
        return board_title;
    }

    public String getBoard_title_color() {
        return board_title_color;
    }

    public int getBoard_type() {
        return board_type;
    }

    public String getBoard_update_url() {
        return board_update_url;
    }

    /**
     * Keeps everything after the last slash: a/b/c.png gives c.png. With no slash the whole URL
     * comes back, since -1 + 1 = 0. A URL ending in a slash gives an empty string, and null or
     * empty also gives an empty string.
     */
    public String getUrlName() {
        return !TextUtils.isEmpty(board_update_url) ? board_update_url.substring(board_update_url.lastIndexOf("/") + 1) : "";
    }

    public void setBoard_content(String board_content) {
        this.board_content = board_content;
    }

    public void setBoard_title(String board_title) {
        this.board_title = board_title;
    }

    public void setBoard_title_color(String board_title_color) {
        this.board_title_color = board_title_color;
    }

    public void setBoard_type(int board_type) {
        this.board_type = board_type;
    }

    public void setBoard_update_url(String board_update_url) {
        this.board_update_url = board_update_url;
    }
}
