/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage.render;

import com.alibaba.simpleimage.ImageWrapper;
import com.alibaba.simpleimage.SimpleImageException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * 图片处理的一步; 结果只算一次, 再次 render 返回同一结果
 */
public abstract class ImageRender {

    private ImageWrapper result;

    public ImageWrapper render() throws SimpleImageException {
        if (result == null) {
            result = doRender();
        }
        return result;
    }

    protected abstract ImageWrapper doRender() throws SimpleImageException;

    /**
     * 把图片画到给定类型的新图上, 类型已相同时原样返回
     */
    protected static BufferedImage convert(BufferedImage image, int type) {
        if (image.getType() == type) {
            return image;
        }
        BufferedImage target = new BufferedImage(image.getWidth(), image.getHeight(), type);
        Graphics2D g = target.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return target;
    }
}
