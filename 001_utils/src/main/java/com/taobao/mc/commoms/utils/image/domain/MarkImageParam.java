/*
 * Describes an image watermark: the mark picture plus the anchor, offsets and alpha inherited from
 * MarkParam. The mark can be given as a BufferedImage, as raw bytes or as a stream; bytes and
 * streams are decoded by ImageLoadHelper, and load failures surface as IllegalArgumentException.
 * Constructors chain so that the image is set first, then x and y, then the anchor or alpha.
 * getStandardX and getStandardY turn the anchor and offsets into a top-left pixel position on a
 * canvas of the given size, clamped so the mark fits inside it where possible.
 */
package com.taobao.mc.commoms.utils.image.domain;

import com.taobao.mc.commoms.utils.image.exception.ImageProcessingException;
import com.taobao.mc.commoms.utils.image.helper.ImageLoadHelper;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 用户自行设定水印参数
 */
public class MarkImageParam extends MarkParam {

	/**
	 * 标识图的BufferedImage
	 */
	private BufferedImage imageMark;

	/**
	 * Leaves imageMark null, so setImageMark must be called before getStandardX or getStandardY,
	 * which read the mark's size.
	 */
	public MarkImageParam() {
	}

	public MarkImageParam(BufferedImage imageMark) {
		setImageMark(imageMark);
	}

	public MarkImageParam(BufferedImage imageMark, int x, int y) {
		this(imageMark);
		this.setX(x);
		this.setY(y);
	}

	public MarkImageParam(BufferedImage imageMark, int x, int y,
			CoordinateLocationEnum coordinateSystem) {
		this(imageMark,x,y);
		setCoordinateLoaction(coordinateSystem);
	}
	
	public MarkImageParam(BufferedImage imageMark, int x, int y, float alpha) {
		this(imageMark,x,y);
		this.setAlpha(alpha);
	}
	
	public MarkImageParam(BufferedImage imageMark, int x, int y, float alpha,CoordinateLocationEnum coordinateSystem) {
		this(imageMark,x,y,coordinateSystem);
		this.setAlpha(alpha);
	}

	public MarkImageParam(byte[] imgBytes) {
		try {
			// The checked ImageProcessingException is rethrown as an IllegalArgumentException with
			// its message and underlying cause, so callers see one unchecked error type for bad
			// input.
			setImageMark(ImageLoadHelper.loadBufferedImage(new ByteArrayInputStream(imgBytes)));
		} catch (ImageProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e.getCause());
		}
	}
	
	public MarkImageParam(byte[] imgBytes,int x,int y) {
		this(imgBytes);
		this.setX(x);
		this.setY(y);
	}
	
	public MarkImageParam(byte[] imgBytes,int x,int y,CoordinateLocationEnum coordinateSystem) {
		this(imgBytes,x,y);
		this.setCoordinateLoaction(coordinateSystem);
	}
	
	public MarkImageParam(byte[] imgBytes,int x,int y,float alpha) {
		this(imgBytes,x,y);
		this.setAlpha(alpha);
	}
	
	public MarkImageParam(byte[] imgBytes, int x, int y, float alpha,CoordinateLocationEnum coordinateSystem) {
		this(imgBytes,x,y,coordinateSystem);
		this.setAlpha(alpha);
	}

	public MarkImageParam(InputStream inputStream) {
		try {
			setImageMark(ImageLoadHelper.loadBufferedImage(inputStream));
		} catch (ImageProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e.getCause());
		}
	}
	
	public MarkImageParam(InputStream inputStream,int x,int y) {
		this(inputStream);
		this.setX(x);
		this.setY(y);
	}
	
	public MarkImageParam(InputStream inputStream,int x,int y,CoordinateLocationEnum coordinateSystem) {
		this(inputStream,x,y);
		this.setCoordinateLoaction(coordinateSystem);
	}
	
	public MarkImageParam(InputStream inputStream,int x,int y,float alpha) {
		this(inputStream,x,y);
		this.setAlpha(alpha);
	}
	
	public MarkImageParam(InputStream inputStream, int x, int y, float alpha,CoordinateLocationEnum coordinateSystem) {
		this(inputStream,x,y,coordinateSystem);
		this.setAlpha(alpha);
	}
	
	public BufferedImage getImageMark() {
		return imageMark;
	}

    /**
     * Example with canvas width 800, mark width 100 and x 10: UP_LEFT and DOWN_LEFT give 10,
     * UP_RIGHT and DOWN_RIGHT give 800-110=690, and CENTER gives 400+10-50=360.
     */
    @Override
    public int getStandardX(int width, FontMetrics fm){
        int standardX = 0;
        if (this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.UP_LEFT.ordinal()) {
            standardX = this.x;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.UP_RIGHT.ordinal()){
            standardX = width - (this.x + this.imageMark.getWidth());
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.CENTER.ordinal()){
            standardX = width/2 + this.x - this.imageMark.getWidth()/2;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.DOWN_LEFT.ordinal()){
            standardX = this.x;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.DOWN_RIGHT.ordinal()){
            standardX = width - (this.x + this.imageMark.getWidth());
        }
        // Clamps the result to [0, width - markWidth]; the lower clamp runs last, so a mark wider
        // than the canvas ends at 0 (width 80 and mark 100 give an upper bound of -20, which
        // becomes 0).
        standardX = standardX > width - this.imageMark.getWidth() ? width - this.imageMark.getWidth() : standardX;
        standardX = standardX < 0 ? 0 : standardX;
        return standardX;
    }

    /**
     * Example with canvas height 600, mark height 50 and y 10: UP_LEFT and UP_RIGHT give 10,
     * DOWN_LEFT and DOWN_RIGHT give 600-60=540, and CENTER gives 650/2-60=265, so a positive y
     * moves a centred mark upward.
     */
    @Override
    public int getStandardY(int height, FontMetrics fm){
        int standardY = 0;
        if (this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.UP_LEFT.ordinal()) {
            standardY = this.y;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.UP_RIGHT.ordinal()){
            standardY = this.y;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.CENTER.ordinal()){
            standardY = (height + this.imageMark.getHeight())/2 - (this.y + this.imageMark.getHeight());
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.DOWN_LEFT.ordinal()){
            standardY = height - (this.y + this.imageMark.getHeight());
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.DOWN_RIGHT.ordinal()){
            standardY = height - (this.y + this.imageMark.getHeight());
        }
        // Same clamping as for X: first bounded above by height - markHeight, then below by 0.
        standardY = standardY > height - this.imageMark.getHeight() ? height - this.imageMark.getHeight() : standardY;
        standardY = standardY < 0 ? 0 : standardY;
        return standardY;
    }

	/**
	 * Refuses null, so getStandardX and getStandardY always find an image once one has been set.
	 */
	public void setImageMark(BufferedImage imageMark) {
		if (imageMark == null) {
			throw new IllegalArgumentException("ImageMark must not be null");
		}
		this.imageMark = imageMark;
	}


}
