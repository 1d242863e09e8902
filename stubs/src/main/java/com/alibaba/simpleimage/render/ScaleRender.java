/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage.render;

import com.alibaba.simpleimage.ImageWrapper;
import com.alibaba.simpleimage.SimpleImageException;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 把每张图缩放到 ScaleParameter 给出的宽高
 */
public class ScaleRender extends ImageRender {

    private final ImageWrapper source;

    private final ScaleParameter param;

    public ScaleRender(ImageWrapper source, ScaleParameter param) {
        this.source = source;
        this.param = param;
    }

    @Override
    protected ImageWrapper doRender() throws SimpleImageException {
        if (param.getWidth() <= 0 && param.getHeight() <= 0) {
            throw new SimpleImageException("scale width and height are both 0");
        }
        BufferedImage[] images = source.getAsBufferedImages().clone();
        for (int i = 0; i < images.length; i++) {
            BufferedImage image = images[i];
            int width = param.getWidth();
            int height = param.getHeight();
            if (width <= 0) {
                width = Math.max(1, image.getWidth() * height / image.getHeight());
            } else if (height <= 0) {
                height = Math.max(1, image.getHeight() * width / image.getWidth());
            }
            BufferedImage target = new BufferedImage(width, height,
                    image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = target.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            images[i] = target;
        }
        return new ImageWrapper(images);
    }
}
