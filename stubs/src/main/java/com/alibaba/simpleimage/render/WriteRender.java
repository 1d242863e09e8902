/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage.render;

import com.alibaba.simpleimage.ImageFormat;
import com.alibaba.simpleimage.ImageWrapper;
import com.alibaba.simpleimage.SimpleImageException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * 把来源的第一张图按给定格式写到输出流, JPEG 按给定质量
 */
public class WriteRender extends ImageRender {

    private final ImageRender sourceRender;

    private final ImageWrapper source;

    private final OutputStream out;

    private final ImageFormat format;

    private final WriteParameter param;

    public WriteRender(ImageRender sourceRender, OutputStream out, ImageFormat format, WriteParameter param) {
        this(sourceRender, null, out, format, param);
    }

    public WriteRender(ImageWrapper source, OutputStream out, ImageFormat format, WriteParameter param) {
        this(null, source, out, format, param);
    }

    private WriteRender(ImageRender sourceRender, ImageWrapper source, OutputStream out, ImageFormat format,
                        WriteParameter param) {
        this.sourceRender = sourceRender;
        this.source = source;
        this.out = out;
        this.format = format;
        this.param = param;
    }

    @Override
    protected ImageWrapper doRender() throws SimpleImageException {
        ImageWrapper wrapper = sourceRender != null ? sourceRender.render() : source;
        BufferedImage image = wrapper.getAsBufferedImages()[0];
        // JPEG 与 BMP 不带透明通道
        if (format == ImageFormat.JPEG || format == ImageFormat.BMP) {
            image = convert(image, BufferedImage.TYPE_INT_RGB);
        }
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format.name());
        if (!writers.hasNext()) {
            throw new SimpleImageException("unsupported format " + format);
        }
        ImageWriter writer = writers.next();
        try {
            ImageOutputStream ios = ImageIO.createImageOutputStream(out);
            writer.setOutput(ios);
            ImageWriteParam writeParam = writer.getDefaultWriteParam();
            if (format == ImageFormat.JPEG) {
                writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                writeParam.setCompressionQuality(param == null ? 0.75f : param.getDefaultQuality());
            }
            writer.write(null, new IIOImage(image, null, null), writeParam);
            ios.flush();
        } catch (IOException e) {
            throw new SimpleImageException("write image error: " + e.getMessage(), e);
        } finally {
            writer.dispose();
        }
        return wrapper;
    }
}
