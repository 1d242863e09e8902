package com.taobao.mc.commoms.utils.image.helper;

import com.alibaba.simpleimage.render.ReadRender;
import com.taobao.mc.commoms.utils.image.exception.ImageProcessingException;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.media.jai.PlanarImage;

/**
 * 加载图片帮助类
 * @Module com.taobao.mc.commoms.utils.image.helper.ImageLoadHelper.java
 * 
 */
public class ImageLoadHelper {
    /**
     * 读取图片 (the first image of a multi-image format), converting the color model to RGB/ARGB
     * 
     * @param input InputStream of the image
     * @return BufferedImage
     * @throws ImageProcessingException
     */
    public static BufferedImage loadBufferedImage(InputStream input) throws ImageProcessingException {
        // Taking index 0 assumes the render returns at least one image; an empty result throws
        // ArrayIndexOutOfBoundsException, not ImageProcessingException.
        return loadBufferedImages(input, true)[0];
    }

    /**
     * 读取图片 (the first image of a multi-image format)
     * 
     * @param input InputStream of the image
     * @param convert2RGB whether convert image color model to RGB/ARGB
     * @return BufferedImage
     * @throws ImageProcessingException
     */
    public static BufferedImage loadBufferedImage(InputStream input, boolean convert2RGB) throws ImageProcessingException {
        return loadBufferedImages(input, convert2RGB)[0];
    }

    /**
     * 读取图片 (all images if it is an multi-image format)
     * 
     * @param input InputStream of the image
     * @param convert2RGB whether convert image color model to RGB/ARGB
     * @return BufferedImage
     * @throws ImageProcessingException
     */
    public static BufferedImage[] loadBufferedImages(InputStream input, boolean convert2RGB) throws ImageProcessingException {
        try {
            // The render reads from the caller's stream; closing the stream stays with the caller.
            ReadRender render = new ReadRender(input, convert2RGB);
            return render.render().getAsBufferedImages();
        } catch (Exception e) {
            // Only the cause of the caught exception is kept, so when it has no cause the original
            // stack trace is lost and only its message survives in the text.
            throw new ImageProcessingException("load buffered images exception!" + e.getMessage(), e.getCause());
        }
    }

    /**
     * 读取图片 (the first image of a multi-image format), converting the color model to RGB/ARGB
     * 
     * @param input InputStream of the image
     * @return PlanarImage
     * @throws ImageProcessingException
     */
    public static PlanarImage loadPlanarImage(InputStream input) throws ImageProcessingException {
        // As with the BufferedImage variant, an empty result fails on index 0 rather than with
        // ImageProcessingException.
        return loadPlanarImages(input, true)[0];
    }

    /**
     * 读取图片 (the first image of a multi-image format)
     * 
     * @param input InputStream of the image
     * @param convert2RGB whether convert image color model to RGB/ARGB
     * @return PlanarImage
     * @throws ImageProcessingException
     */
    public static PlanarImage loadPlanarImage(InputStream input, boolean convert2RGB) throws ImageProcessingException {
        return loadPlanarImages(input, convert2RGB)[0];
    }

    /**
     * 读取图片 (all images if it is an multi-image format)
     * 
     * @param input InputStream of the image
     * @param convert2RGB whether convert image color model to RGB/ARGB
     * @return PlanarImage
     * @throws ImageProcessingException
     */
    public static PlanarImage[] loadPlanarImages(InputStream input, boolean convert2RGB) throws ImageProcessingException {
        try {
            ReadRender render = new ReadRender(input, convert2RGB);
            return render.render().getAsPlanarImages();
        } catch (Exception e) {
            // Only the cause of the caught exception is passed on, so its own stack trace is
            // dropped.
            throw new ImageProcessingException("load planar images exception!" + e.getMessage(), e.getCause());
        }
    }
}
