/*
 * Names the five anchors from which watermark x and y offsets are measured.
 */
package com.taobao.mc.commoms.utils.image.domain;

/**
 * 标记、裁剪操作中的坐标系统规定。UP_LEFT表示当前坐标系统距原图相对于：<br>
 * 左侧或上侧距离为0；<br>
 * 右侧或上侧距离为图片宽高；<br>
 * 中心坐标为(x0+w0/2,y0+h0/2)；<br>
 */
public enum CoordinateLocationEnum {
    UP_LEFT, UP_RIGHT, CENTER, DOWN_LEFT, DOWN_RIGHT
}
