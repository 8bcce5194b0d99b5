/*
 * Mutable holder for one precept entry, filled field by field through its setters and read back
 * through the getters. No field is checked or defaulted, so an unset text or author stays null and
 * an unset date stays 0.
 */
package com.elnero.cloud.activity.family.bean;

/**
 * One family precept (家训) of the history list: text, author and date (epoch seconds).
 */
public class PreachBean {
    private int id;
    private String preach;
    private String person;
    private long date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPreach() {
        return preach;
    }

    public void setPreach(String preach) {
        this.preach = preach;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
