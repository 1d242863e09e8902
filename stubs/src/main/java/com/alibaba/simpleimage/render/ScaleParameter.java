/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage.render;

/**
 * 缩放后的宽高; 其一为 0 时按原图比例由另一个算出
 */
public class ScaleParameter {

    private final int width;

    private final int height;

    public ScaleParameter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
