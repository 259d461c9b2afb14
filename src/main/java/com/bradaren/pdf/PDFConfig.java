package com.bradaren.pdf;

import java.io.Serializable;

/** What DocumentView hands PDFViewActivity: the file, and 0 for pages one under another, else side by side. */
public class PDFConfig implements Serializable {
    public String filepath;
    private int swipeorientation;

    public int getSwipeorientation() {
        return swipeorientation;
    }

    public void setSwipeorientation(int swipeorientation) {
        this.swipeorientation = swipeorientation;
    }
}
