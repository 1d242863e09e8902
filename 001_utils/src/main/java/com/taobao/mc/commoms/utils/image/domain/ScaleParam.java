/*
 * Holds a resize request: a target width and height in pixels, both at least 0, plus output format
 * and quality kept in an owned WriteParam that defaults to JPEG at 0.75. Constructors chain and
 * assign through the setters, so each argument is checked the same way as a later set call. Reads
 * and writes of quality and format pass straight to the WriteParam.
 */
package com.taobao.mc.commoms.utils.image.domain;

/**
 * 缩放图片的参数：width，height 范围为>=0
 */
public class ScaleParam {

    private int       width;

    private int       height;

    /**
     * One WriteParam per instance; its setters supply the range check for quality and the null
     * check for format.
     */
    private WriteParam writeParam = new WriteParam();

    public ScaleParam() {
    }

    /**
     * @param width >=0
     * @param height >=0
     */
    public ScaleParam(int width, int height){
        setWidth(width);
        setHeight(height);
    }

    /**
     * @param width >=0
     * @param height >=0
     * @param quality [0.00, 1.00]
     */
    public ScaleParam(int width, int height, float quality){
        this(width, height);
        setQuality(quality);
    }

    /**
     * @param format JPEG,BMP,PNG,GIF,TIFF
     */
    public ScaleParam(int width, int height, float quality, ImageFormat format){
        this(width, height, quality);
        setFormat(format);
    }

    /**
     * @return [0.00, 1.00]
     */
    public float getQuality() {
        return writeParam.getQuality();
    }

    /**
     * @param quality [0.00, 1.00]
     */
    public void setQuality(float quality) {
        writeParam.setQuality(quality);
    }

    /**
     * @return width >=0
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width >=0
     */
    public void setWidth(int width) {
        // Zero is accepted; a negative width throws before the field changes.
        if (width < 0) {
            throw new IllegalArgumentException("Width must be equal or greater than 0");
        }
        this.width = width;
    }

    /**
     * @return >=0
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param height >=0
     */
    public void setHeight(int height) {
        // The same rule as for width: 0 passes, and a negative value throws and keeps the old
        // height.
        if (height < 0) {
            throw new IllegalArgumentException("Height must be equal or greater than 0");
        }
        this.height = height;
    }

    /**
     * @return JPEG,BMP,PNG,GIF,TIFF
     */
    public com.taobao.mc.commoms.utils.image.domain.ImageFormat getFormat() {
        return writeParam.getFormat();
    }

    public void setFormat(com.taobao.mc.commoms.utils.image.domain.ImageFormat format) {
        writeParam.setFormat(format);
    }

}
