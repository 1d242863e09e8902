/*
 * Abstract base for the watermark settings shared by image and text marks: an anchor (default
 * DOWN_RIGHT), x and y offsets from it (default 0) and an alpha in [0, 1] (default 1). Subclasses
 * turn these settings into a drawing position through getStandardX and getStandardY, given the
 * canvas size and font metrics.
 */
package com.taobao.mc.commoms.utils.image.domain;

import java.awt.FontMetrics;

/**
 * 水印标识图片图片的一些属性
 */
public abstract class MarkParam {

    /**标识图水印的左上角坐标系统*/
    private CoordinateLocationEnum coordinateLoaction                  = CoordinateLocationEnum.DOWN_RIGHT;

    /**在坐标系统中的位置*/
	protected int x = 0;
    protected int y = 0;

    /**
     * Returns the mark's left pixel on a canvas of the given width; fm is there for marks that
     * measure text.
     */
    abstract public int getStandardX(int width, FontMetrics fm);
    abstract public int getStandardY(int height, FontMetrics fm);

    /**透明度*/
    private float alpha = 1.0f;

	public MarkParam() {}
	
	public float getAlpha() {
		return alpha;
	}

	/**
	 * @throws IllegalArgumentException
	 */
	public void setAlpha(float alpha) {
		if (alpha > 1.0f || alpha < 0.0f) {
			throw new IllegalArgumentException("Alpha must be in [0.0, 1.0]");
		}
		this.alpha = alpha;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
	    // Negative offsets are allowed unless the anchor is CENTER; the check uses the anchor that
	    // is set at the time of the call.
	    if (this.coordinateLoaction.ordinal() == CoordinateLocationEnum.CENTER.ordinal() && x < 0) {
	        throw new IllegalArgumentException("In the center coordinate system ,X must be equal or greater than 0");
        }
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
        if (this.coordinateLoaction.ordinal() == CoordinateLocationEnum.CENTER.ordinal() && y < 0) {
            throw new IllegalArgumentException("In the center coordinate system ,Y must be equal or greater than 0");
        }
		this.y = y;
	}

    public CoordinateLocationEnum getCoordinateLoaction() {
        return coordinateLoaction;
    }

    public void setCoordinateLoaction(CoordinateLocationEnum coordinateLoaction) {
        if (coordinateLoaction == null) {
            throw new IllegalArgumentException("the coordinate system location can't be null");
        }
        this.coordinateLoaction = coordinateLoaction;
    }


}
