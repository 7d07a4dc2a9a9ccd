/*
 * Carries a list position and a keyword as one object; curPosition starts at 0 and keyword at null
 * until their setters run.
 */
package com.meltatec.ibms.bean;

public class ListBottomEvent {

    private int curPosition;
    private String keyword;

    public int getCurPosition() {
        return curPosition;
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
