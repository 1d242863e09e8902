/*
 * Carries the output format and compression quality for a written image, with defaults of JPEG and
 * 0.75 used when a setter is not called.
 */
package com.taobao.mc.commoms.utils.image.domain;

/**
 * 目标图片的存储格式与质量
 */
public class WriteParam {

    public WriteParam() {
    }

    private ImageFormat format  = ImageFormat.JPEG;

    private float                 quality = 0.75f;

    /**
     * Goes through setFormat, so a null format throws instead of replacing the JPEG default.
     */
    public WriteParam(ImageFormat format){
        setFormat(format);
    }


    public WriteParam(ImageFormat format, float quality){
        this(format);
        setQuality(quality);
    }

    /**
     * @return [0.00, 1.00]
     */
    public float getQuality() {
        return quality;
    }

    /**
     * @param quality [0.00, 1.00]
     */
    public void setQuality(float quality) {
        // Both bounds are inclusive: 0.0 and 1.0 pass, 1.01 throws, and the old quality stays.
        if (quality > 1.0f || quality < 0.0f) {
            throw new IllegalArgumentException("Quality must be in [0.00, 1.00]");
        }
        this.quality = quality;
    }

    /**
     * @return ImageFormat JPEG,BMP,PNG,GIF,TIFF
     */
    public ImageFormat getFormat() {
        return format;
    }

    /**
     * @param format ImageFormat JPEG,BMP,PNG,GIF,TIFF
     */
    public void setFormat(ImageFormat format) {
        if (format == null) {
            throw new IllegalArgumentException("Format Param must be non-null,"
                                               + "default format is JPEG.");
        }

        this.format = format;
    }

}
