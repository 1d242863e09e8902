/*
 * Offers static stream-to-stream image operations (scale, crop and watermark) plus instance checks
 * of an upload's size and format. Scale and crop chain simpleimage renders: a ReadRender decodes
 * the input, a ScaleRender or CropRender transforms it, and a WriteRender encodes it in the
 * requested format and quality. Watermark instead decodes to a BufferedImage, paints text or image
 * marks with Graphics2D, and saves through the same WriteRender step. The checks read the stream
 * into memory and reject it when it is too large or of unknown format. Otherwise they return the
 * ImageFilter's result, and exceptions raised inside any method are rethrown as
 * ImageProcessingException.
 */
package com.taobao.mc.commoms.utils.image;

import com.alibaba.simpleimage.ImageFormat;
import com.alibaba.simpleimage.ImageWrapper;
import com.alibaba.simpleimage.SimpleImageException;
import com.alibaba.simpleimage.render.CropParameter;
import com.alibaba.simpleimage.render.CropRender;
import com.alibaba.simpleimage.render.ReadRender;
import com.alibaba.simpleimage.render.ScaleParameter;
import com.alibaba.simpleimage.render.ScaleRender;
import com.alibaba.simpleimage.render.WriteParameter;
import com.alibaba.simpleimage.render.WriteRender;
import com.taobao.mc.commoms.utils.image.domain.CropParam;
import com.taobao.mc.commoms.utils.image.domain.MarkImageParam;
import com.taobao.mc.commoms.utils.image.domain.MarkParam;
import com.taobao.mc.commoms.utils.image.domain.MarkTextParam;
import com.taobao.mc.commoms.utils.image.domain.ScaleParam;
import com.taobao.mc.commoms.utils.image.domain.WriteParam;
import com.taobao.mc.commoms.utils.image.exception.ImageProcessingException;
import com.taobao.mc.commoms.utils.image.filter.ImageFilter;
import com.taobao.mc.commoms.utils.image.filter.ImageResult;
import com.taobao.mc.commoms.utils.image.helper.ImageLoadHelper;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.AttributedString;

public class ImageUtil {

    /**
     * 图片允许的最大尺寸1M
     */
    private int maxSize = 1024*1024;

    /**
     * 缩放图片，根据参数进行缩放
     * 
     * <pre>
     * 参数说明：
     * scaleParam: 缩放的各项参数，width(缩放的宽度)，height(缩放的高度)，format(图像保存成的格式)， quality(缩放图像保存后的质量，如果是jpg介于0f~1.0f之间)
     * </pre>
     * 
     * @param in - 输入流
     * @param out - 输出流
     * @param scaleParam - 缩放参数
     * @throws ImageProcessingException - 缩放过程中发生的异常
     */
    public static void scale(InputStream in, OutputStream out,
            ScaleParam scaleParam) throws ImageProcessingException {
        try {
            // Each stage takes the previous one as its source, in the order read, transform,
            // write.
            ReadRender rr = new ReadRender(in,true);
            // Only width and height reach the scaler; format and quality apply later at write
            // time.
            ScaleRender sr = new ScaleRender(rr.render(), new ScaleParameter(
                    scaleParam.getWidth(), scaleParam.getHeight()));
            sr.render();
            WriteParameter wp = new WriteParameter();
            // Quality is documented as 0f to 1.0f for JPEG, and it is handed on unchanged with no
            // range check here.
            wp.setDefaultQuality(scaleParam.getQuality());
            // Formats map by enum constant name from the domain ImageFormat to the simpleimage
            // one; a name with no counterpart makes valueOf throw, and the catch wraps that.
            WriteRender wr = new WriteRender(sr, out, ImageFormat
                    .valueOf(scaleParam.getFormat().name()), wp);
            wr.render();
        } catch (Exception e) {
            // Only e's message text and e.getCause() are passed on; e itself is not given to the
            // new exception.
            throw new ImageProcessingException("scale exception!"
                    + e.getMessage(),e.getCause());
        }
    }

    /**
     * 裁剪图片，根据参数进行裁剪
     * 
     * <pre>
     * 参数说明：
     * cropParam: 裁剪的各项参数，startX(裁剪图像左上角X坐标)，startY(裁剪图像左上角Y坐标)， width(裁剪的宽度)，height(裁剪的高度)，format(图像保存成的格式)，
     * 	   quality(裁剪图像保存后的质量，如果是jpg介于0f~1.0f之间)
     * </pre>
     * 
     * @param in -- 输入流
     * @param out -- 输出流
     * @param cropParam -- 裁剪参数
     * @throws ImageProcessingException -- 裁剪过程中发生的异常
     */
    public static void crop(InputStream in, OutputStream out,
            CropParam cropParam) throws ImageProcessingException {
        try {
            ReadRender rr = new ReadRender(in,true);
            CropRender sr = new CropRender(rr.render(), new CropParameter(
            		cropParam.getStartX(), cropParam.getStartY(),  
                    cropParam.getWidth(), cropParam.getHeight()));
            sr.render();
            WriteParameter wp = new WriteParameter();
            wp.setDefaultQuality(cropParam.getQuality());
            WriteRender wr = new WriteRender(sr, out, ImageFormat
                    .valueOf(cropParam.getFormat().name()), wp);
            wr.render();
        } catch (Exception e) {
            throw new ImageProcessingException("crop exception!"+ e.getMessage(),e.getCause());
        }
    }

    /**
     * 给图片加水印
     * 
     * <pre>
     * 参数说明：
     * writeParam: 写到输出流中的参数，format(写到输出流中的格式)，quality(0.0f~1.0f写到输出流中的质量，JPG才有质量)，
     * marks : 水印可以为MarkTextParam(文字水印)或者MarkImageParam(图片水印)  
     * </pre>
     * 
     * @param in - 输入流
     * @param out - 输出流
     * @param writeParam - 写到输出流中的参数
     * @param marks - 水印参数
     * @throws ImageProcessingException - 加水印过程中发生的异常
     */
    public static void watermark(InputStream in, OutputStream out,WriteParam writeParam,
    		MarkParam... marks) throws ImageProcessingException {
        try {
        	// With no marks the method returns before reading in or writing anything, so out
        	// receives nothing.
        	if(marks==null || marks.length == 0){
        		return;
        	}
        	 
            BufferedImage image = null;
            Graphics2D graphics = null;
            // Checked only after the marks check; the IOException is caught below and rethrown as
            // ImageProcessingException.
            if (out == null) {
                throw new IOException("the OutputStream out is null");
            }
            image = ImageLoadHelper.loadBufferedImage(in, true);
            int width = image.getWidth();
            int height = image.getHeight();
            // All marks draw onto this one Graphics2D in array order, so later marks paint over
            // earlier ones.
            graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            for (MarkParam param : marks) {
                // Null entries are skipped, but a non-null param that is neither text nor image
                // aborts the whole call.
                if (param == null) {
                    continue;
                }
                if (param instanceof MarkTextParam) {
                	MarkTextParam textparam = (MarkTextParam)param;
                	// Text marks get FontMetrics for their own font so the param can place the
                	// text by its measured size; image marks get null instead.
                	int standardX = param.getStandardX(width, graphics.
                			getFontMetrics(textparam.getFont()));
                	int standardY = param.getStandardY(height, graphics.
                			getFontMetrics(textparam.getFont()));
                    // Only coordinates past the image edge are rejected; a value equal to width or
                    // height passes.
                    if (standardX > width || standardY > height) {
                        throw new IllegalArgumentException(
                                new StringBuilder("Watermark's coordinate(")
                                        .append(standardX).append(", ").append(
                                                standardY).append(") exceed ")
                                        .append(
                                                "the dimension of background image(")
                                        .append(width).append(", ").append(
                                                height).append(")").toString());
                    } 
                    drawWatermark(graphics, standardX, standardY, textparam);
                } else if (param instanceof MarkImageParam) {
                	int standardX = param.getStandardX(width, null);
                	int standardY = param.getStandardY(height, null);
                    if (standardX > width || standardY > height) {
                        throw new IllegalArgumentException(
                                new StringBuilder("Watermark's coordinate(")
                                        .append(standardX).append(", ").append(
                                                standardY).append(") exceed ")
                                        .append(
                                                "the dimension of background image(")
                                        .append(width).append(", ").append(
                                                height).append(")").toString());
                    }
                    drawWatermark(graphics, standardX, standardY ,(MarkImageParam) param);
                } else {
                    throw new IllegalArgumentException(
                            "unknown watermark param type.");
                }
            }
            if (graphics != null) {
                graphics.dispose();
            }
            // A null writeParam falls back to the format and quality of a new WriteParam.
            if(writeParam == null){
            	writeParam = new WriteParam();
            }
            saveImage(image, out, writeParam.getFormat(), writeParam.getQuality());
        } catch (Exception e) {
            throw new ImageProcessingException("watermark exception!" + e.getMessage(),e.getCause());
        }
    }

    /**
     * 图片保存
     * 
     * <pre>
     * 参数说明：
     * image: BufferedImage类型的图片
     * out : 输出流
     * format : 保存图片的格式
     * quality: 保存图片的质量
     * </pre>
     */
    private static void saveImage(BufferedImage image, OutputStream out,
            com.taobao.mc.commoms.utils.image.domain.ImageFormat format, float quality) throws SimpleImageException {
    	WriteParameter param = new WriteParameter();
    	param.setDefaultQuality(quality);
        // Same encode step as scale and crop, but the source is the BufferedImage wrapped in
        // ImageWrapper rather than a render chain.
        WriteRender render = new WriteRender(new ImageWrapper(image), out,
                ImageFormat.valueOf(format.name()), param);
        render.render();
    }

    /**
     * 图片水印 Graphics2D 画水印
     * 
     * <pre>
     * 参数说明：
     * graphics : 画布
     * x: 位置x
     * y: 位置y
     * mark :图片水印参数
     * </pre>
     * 
     * @param graphics
     * @param x
     * @param y
     * @param mark
     */
    private static void drawWatermark(Graphics2D graphics, int x, int y,
            MarkImageParam mark) {
        // The previous composite is restored afterward so this mark's alpha does not carry into
        // the next mark on the shared Graphics2D.
        Composite oldComposite = graphics.getComposite();
        graphics.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, mark.getAlpha()));
        // The mark is drawn unscaled with its top-left corner at (x, y), blended with SRC_OVER at
        // the mark's alpha.
        graphics.drawImage(mark.getImageMark(), null, x, y);
        graphics.setComposite(oldComposite);
    }

    /**
     * 文字水印 Graphics2D 画水印
     * 
     * <pre>
     * 参数说明：
     * graphics : 画布
     * x: 位置x
     * y: 位置y
     * mark :文字水印参数
     * </pre>
     * 
     * @param graphics
     * @param x
     * @param y
     * @param mark
     */
    private static void drawWatermark(Graphics2D graphics, int x, int y,
            MarkTextParam mark) {
        Font font = mark.getFont();
        int fontSize = font.getSize();
        // Font, composite and color are saved here and restored at the end, leaving the shared
        // Graphics2D unchanged for later marks.
        Font oldFont = graphics.getFont();
        Composite oldComposite = graphics.getComposite();
        Color oldColor = graphics.getColor();
        graphics.setFont(font);
        // The font rides on the AttributedString, because drawString with an iterator takes its
        // styling from the attributes.
        AttributedString as = new AttributedString(mark.getText());
        as.addAttribute(TextAttribute.FONT, font);
        if (mark.isHasUnderline()) {
        	// The underline covers the whole text, from index 0 to its length.
        	as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, 0, mark.getText().length());
        }
        if (mark.isHasShadow()) {

				// Shadow offsets depend on font size: below 20 or from 72 up they stay (1, 1);
				// 20–29 gives (2, 1), 30–49 gives (2, 2) and 50–71 gives (3, 2).
				int mx = 1;
				int my = 1;

				// 字体大小大于等于20小于30
				if (20 <= fontSize && fontSize < 30) {
					// 阴影向左偏移2位，向上偏移1位
					mx = 2;
					my = 1;
				}

				// 字体大小大于等于30小于50
				if (30 <= fontSize && fontSize < 50) {
					// 阴影向左偏移2位，向上偏移2位
					mx = 2;
					my = 2;
				}

				// 字体大小大于等于50小于72
				if (50 <= fontSize && fontSize < 72) {
					// 阴影向左偏移3位，向上偏移2位
					mx = 3;
					my = 2;
				}

				// The shadow is drawn first at a fixed 0.35 alpha so the main text paints over it;
				// SRC_ATOP keeps it only where the image already has coverage.
				graphics.setComposite(
						AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.35f));
				graphics.setColor(mark.getShadowColor());
				// The shadow sits mx left and my up from the text: font 36 at (10, 5) puts the
				// shadow at (8, 39) and the text at (10, 41).
				graphics.drawString(as.getIterator(), x - mx ,
						y + fontSize - my);
			}
            graphics.setComposite(AlphaComposite.getInstance(
                    AlphaComposite.SRC_ATOP, mark.getAlpha()));
            graphics.setColor(mark.getFontColor());
            // drawString places the baseline at the given y, so adding the font size moves the
            // text down to sit below y.
            graphics.drawString(as.getIterator(), x, y + fontSize);
            graphics.setComposite(oldComposite);
            graphics.setFont(oldFont);
            graphics.setColor(oldColor);
    }
    
    /**
     * 校验图片大小和格式
     * 
     * @param in -- InputStream    	 
     * @return
     * @throws ImageProcessingException 
     */
    public ImageResult check(InputStream in)throws ImageProcessingException{	
    	byte[] data = null;
    	// A null stream is rejected before the try, so finally never runs for it.
    	if (null == in) {
    		throw new ImageProcessingException("InputStream is null");
    	}
    	try{
    		// available() only estimates the bytes readable without blocking, so a stream that has
    		// not filled yet can pass this check; the bounded read below then finds its real size.
    		if(in.available() > maxSize){
    			ImageResult ir = new ImageResult();
    			ir.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
    			return ir;
    		}else{
    			data = ImageFilter.InputStreamToByte(in, maxSize);
    			// Closing and nulling the stream right after the read stops finally from closing
    			// it a second time.
    			in.close();
    			in = null;
    			// With the field's 1024*1024 limit, 1,048,576 bytes pass and 1,048,577 return
    			// ERROR_SIZE_EXCEED.
    			if(data.length > maxSize){
    				ImageResult ir = new ImageResult();
    				ir.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
    				return ir;
    			}
    			// The filter is chosen from the data's content, and null means none recognised it.
    			ImageFilter filter = ImageFilter.getInstanceByAllData(data);
    			if(null == filter){
    				ImageResult ir = new ImageResult();
                    ir.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                    return ir;
    			}
    			// The limit goes to ImageFilter through a static method, not through filter, and
    			// is set before process runs.
    			ImageFilter.setMaxLength(maxSize);
    			return filter.process(data,ImageFilter.MODE_ALL_DATA);
    		}
    	}catch(Exception e){
    		// Any failure while reading or in process is rethrown as ImageProcessingException.
    		throw new ImageProcessingException(e);
    	}finally{
    		// The stream is still open only after the early size return or an exception before the
    		// explicit close; close errors are ignored.
    		if (null != in) {
    			try { in.close();} catch (IOException e) {}
    		}
    	}
    }
    
    /**
     * 配置图片最大尺寸，校验图片大小和格式
     * 
     * @param in -- InputStream
     * @param maxSize -- 配置上传 的图片最大大小
     * @return
     * @throws ImageProcessingException
     */
    public ImageResult check(InputStream in, int maxSize)throws ImageProcessingException{
    	// Follows the same steps as check(InputStream), but the maxSize parameter shadows the
    	// field, so the 1024*1024 default plays no part here.
    	if (null == in) {
    		throw new ImageProcessingException("InputStream is null");
    	}
    	byte[] data = null;
    	try{
    		// With maxSize 500000, a stream reporting 600000 available bytes returns
    		// ERROR_SIZE_EXCEED without being read.
    		if(in.available() > maxSize){
    			ImageResult ir = new ImageResult();
    			ir.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
    			return ir;
    		}else{
    			data = ImageFilter.InputStreamToByte(in, maxSize);
    			in.close();
    			in = null;
    			if(data.length > maxSize){
    				ImageResult ir = new ImageResult();
    				ir.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
    				return ir;
    			}
    			ImageFilter filter = ImageFilter.getInstanceByAllData(data);
    			if(null == filter){
                    ImageResult ir = new ImageResult();
                    ir.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                    return ir;
                }
    			// The per-call limit, not the field, is the one passed to ImageFilter here.
    			ImageFilter.setMaxLength(maxSize);
    			return filter.process(data,ImageFilter.MODE_ALL_DATA);
    		}
    	}catch(Exception e){
    		throw new ImageProcessingException(e);
         }finally{
       		if (null != in) {
       			try { in.close();} catch (IOException e) {}
       		}
       	}
    }
}
