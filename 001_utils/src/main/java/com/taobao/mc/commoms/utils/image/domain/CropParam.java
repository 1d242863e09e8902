/*
 * Holds a crop request: a start point given as two floats, a target width and height in pixels,
 * and output settings kept in an owned WriteParam. Each constructor chains to the next shorter one
 * and then sets one more field through its setter, so every value passes the same checks as a
 * later set call. Reads and writes of quality and format go straight to the WriteParam, whose
 * defaults of JPEG and 0.75 apply until they are set.
 */
package com.taobao.mc.commoms.utils.image.domain;

/**
 * 裁剪图片参数<br>
 */
public class CropParam {

    private int             width;

    private int             height;

    /**
     * Both start values default to 0 when the no-arg constructor is used.
     */
    private float           startX    = 0.0f;

    private float           startY    = 0.0f;

    /**
     * A new WriteParam is created for each instance, so two CropParam objects never share format
     * or quality.
     */
    private WriteParam      writeParam     = new WriteParam();

    public CropParam() {
    }

    /**
     * @param startX [0,1]
     * @param  startY X,Y为裁剪点左上角位于原图位置的百分比
     * @throws IllegalArgumentException 裁剪的起点
     */
    public CropParam(float startX, float startY, int width, int height){
        // The setters run in this order, so the first invalid argument decides which
        // IllegalArgumentException message is thrown.
        setStartX(startX);
        setStartY(startY);
        setWidth(width);
        setHeight(height);
    }

    /**
     * @param startX [0,1]
     * @param startY [0,1]
     * @throws IllegalArgumentException 裁剪的起点，宽高，质量
     */
    public CropParam(float startX, float startY, int width, int height, float quality){
        // Quality is handed to the WriteParam, which throws for values outside [0, 1].
        this(startX, startY, width, height);
        setQuality(quality);
    }

    /**
     * 确定裁剪起点、宽高以及裁剪图片的质量与格式
     * 
     * @param startX
     * @param startY
     * @param width
     * @param height
     * @param quality
     * @param format
     * @throws IllegalArgumentException
     */
    public CropParam(float startX, float startY, int width, int height, float quality,
                     ImageFormat format){
        this(startX, startY, width, height, quality);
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
     * @return width
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        if (width < 0) {
            throw new IllegalArgumentException("Width must be equal or greater than 0");
        }
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        if (height < 0) {
            throw new IllegalArgumentException("Height must be equal or greater than 0");
        }
        this.height = height;
    }

    /**
     * @return [0,1]
     */
    public float getStartX() {
        return startX;
    }

    /**
     * @param startX [0,1]
     */
    public void setStartX(float startX) {
        // A negative value throws before the assignment, so the previous start value stays in
        // place.
        if (startX < 0.0f) {
            throw new IllegalArgumentException("StartX must be equal or greater than 0");
        }
        this.startX = startX;
    }

    /**
     * @return [0,1]
     */
    public float getStartY() {
        return startY;
    }

    /**
     * @param startY [0,1]
     */
    public void setStartY(float startY) {
        if (startY < 0.0f) {
            throw new IllegalArgumentException("StartY must be equal or greater than 0");
        }
        this.startY = startY;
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
