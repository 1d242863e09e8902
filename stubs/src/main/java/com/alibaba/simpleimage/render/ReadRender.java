/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage.render;

import com.alibaba.simpleimage.ImageWrapper;
import com.alibaba.simpleimage.SimpleImageException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * 从流中读出全部图片(多帧格式的每一帧), 可转为 RGB/ARGB
 */
public class ReadRender extends ImageRender {

    private final InputStream in;

    private final boolean convert2RGB;

    public ReadRender(InputStream in, boolean convert2RGB) {
        this.in = in;
        this.convert2RGB = convert2RGB;
    }

    @Override
    protected ImageWrapper doRender() throws SimpleImageException {
        try {
            ImageInputStream iis = ImageIO.createImageInputStream(in);
            Iterator<ImageReader> readers = iis == null ? null : ImageIO.getImageReaders(iis);
            if (readers == null || !readers.hasNext()) {
                throw new SimpleImageException("unsupported image data");
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(iis);
                BufferedImage[] images = new BufferedImage[reader.getNumImages(true)];
                for (int i = 0; i < images.length; i++) {
                    BufferedImage image = reader.read(i);
                    if (convert2RGB) {
                        image = convert(image, image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB
                                : BufferedImage.TYPE_INT_RGB);
                    }
                    images[i] = image;
                }
                return new ImageWrapper(images);
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            throw new SimpleImageException("read image error: " + e.getMessage(), e);
        }
    }
}
