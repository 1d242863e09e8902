/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage;

public enum ImageFormat {
    JPEG, BMP, PNG, GIF, TIFF,
    /** 无法识别的数据 */
    UNKNOWN
}
