/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage;

import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

/**
 * 一张或多张(如 GIF 的各帧)图片
 */
public class ImageWrapper {

    private final BufferedImage[] images;

    public ImageWrapper(BufferedImage... images) {
        this.images = images;
    }

    public BufferedImage[] getAsBufferedImages() {
        return images;
    }

    public PlanarImage[] getAsPlanarImages() {
        PlanarImage[] planars = new PlanarImage[images.length];
        for (int i = 0; i < images.length; i++) {
            planars[i] = PlanarImage.wrapRenderedImage(images[i]);
        }
        return planars;
    }
}
