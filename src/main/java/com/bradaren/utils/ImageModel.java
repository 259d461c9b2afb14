package com.bradaren.utils;

/**
 * One image of a folder grid: its path and whether it is selected (1) or not (0).
 */
public class ImageModel {
    private String imagePath;
    private int selected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int isSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
