/*
 * Lists the output formats an image can be written in, and maps the image library's format enum
 * onto them.
 */
package com.taobao.mc.commoms.utils.image.domain;

/**
 * 目标图片的存储格式类型
 */
public enum ImageFormat {

    JPEG, BMP, PNG, GIF,TIFF;

    /**
     * @param format com.alibaba.simpleimage.ImageFormat类型
     * @return ImageFormat类型
     */
    public ImageFormat getFormat(com.alibaba.simpleimage.ImageFormat format){
        // JPEG, TIFF, PNG and GIF map by name; any other library constant leaves the result null.
        ImageFormat result = null;
        switch (format) {
            case JPEG:
                result = JPEG;
                break;
            case TIFF:
                result = TIFF;
                break;
            case PNG:
                result = PNG;
                break;
            case GIF:
                result = GIF;
                break;
        }

        return result;
    }
}
