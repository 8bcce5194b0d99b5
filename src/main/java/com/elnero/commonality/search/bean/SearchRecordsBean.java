/*
 * Serializable record pairing a text with a long value that sets its order; compareTo ranks larger
 * values first.
 */
package com.elnero.commonality.search.bean;

import java.io.Serializable;

public class SearchRecordsBean implements Serializable, Comparable<SearchRecordsBean> {

    private String content;
    private long data;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public SearchRecordsBean() {
    }

    public SearchRecordsBean(String content, long data) {
        this.content = content;
        this.data = data;
    }

    @Override
    public String toString() {
        return "SearchRecordsBean{" +
                "content='" + content + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public int compareTo(SearchRecordsBean o) {
        // The arguments are swapped to reverse natural order, so 200 sorts before 100, and
        // Long.compare avoids the overflow a subtraction could hit.
        return Long.compare(o.getData(), this.data);
    }
}
