/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage.render;

import com.alibaba.simpleimage.ImageWrapper;
import com.alibaba.simpleimage.SimpleImageException;

import java.awt.image.BufferedImage;

/**
 * 从每张图中裁出 CropParameter 给出的区域, 超出原图的部分不要
 */
public class CropRender extends ImageRender {

    private final ImageWrapper source;

    private final CropParameter param;

    public CropRender(ImageWrapper source, CropParameter param) {
        this.source = source;
        this.param = param;
    }

    @Override
    protected ImageWrapper doRender() throws SimpleImageException {
        BufferedImage[] images = source.getAsBufferedImages().clone();
        for (int i = 0; i < images.length; i++) {
            BufferedImage image = images[i];
            int x = Math.round(param.getStartX() * image.getWidth());
            int y = Math.round(param.getStartY() * image.getHeight());
            int width = Math.min(param.getWidth(), image.getWidth() - x);
            int height = Math.min(param.getHeight(), image.getHeight() - y);
            if (width <= 0 || height <= 0) {
                throw new SimpleImageException("crop region is outside the image");
            }
            images[i] = image.getSubimage(x, y, width, height);
        }
        return new ImageWrapper(images);
    }
}
