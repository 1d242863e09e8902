/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage.render;

/**
 * 裁剪区域: 起点为原图宽高的比例, 宽高为像素
 */
public class CropParameter {

    private final float startX;

    private final float startY;

    private final int width;

    private final int height;

    public CropParameter(float startX, float startY, int width, int height) {
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
