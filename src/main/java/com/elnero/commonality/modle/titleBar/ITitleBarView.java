package com.elnero.commonality.modle.titleBar;

public interface ITitleBarView {
    enum POSITION {
        LEFT, MIDDLE, RIGHT
    }

    void setTitle(String title, POSITION position);

    /** Colour int of the bar. */
    void setBackground(int color);
}
