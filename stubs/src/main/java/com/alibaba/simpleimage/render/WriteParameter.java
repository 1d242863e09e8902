/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage.render;

/**
 * 写出参数: JPEG 的质量 [0, 1]
 */
public class WriteParameter {

    private float defaultQuality = 0.75f;

    public float getDefaultQuality() {
        return defaultQuality;
    }

    public void setDefaultQuality(float defaultQuality) {
        this.defaultQuality = defaultQuality;
    }
}
