/*
 * Validates an uncompressed BMP read from a stream and copies its header, palette and pixel rows
 * into a byte array held by an ImageResult. process reads and checks the 54-byte header and stores
 * width, height and bit depth in instance fields. getPaletteLength and dealBody read those fields
 * to size the palette and the padded rows, so they depend on process having parsed the header
 * first. In MODE_HEAD_INFO only the dimensions and depth are returned; otherwise the body is read
 * and the data trimmed to header plus body.
 */
package com.taobao.mc.commoms.utils.image.filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 处理无压缩的bmp图片
 * 
 * 数据中会有一些用不到的数据。
 *
 */
public class BMPFilter extends ImageFilter {

	private static final long serialVersionUID = 5980134730200660760L;

	/**
	 * Signature compared as one big-endian int: 'B' (0x42) then 'M' (0x4D) give 0x42*256+0x4D =
	 * 0x424D, as isValidFormat computes it.
	 */
	public static final int HEAD = 0x424D;
	
	/**
	 * 14-byte file header plus 40-byte info header; process reads exactly this much before the
	 * palette.
	 */
	public static final int HEAD_LENGTH = 54;

	/**
	 * 2 color
	 */
	public static final int COLOR_1 = 1;

	/**
	 * Palette sizes are entry counts times 4 bytes: 2×4 = 8, 16×4 = 64, 256×4 = 1024.
	 */
	public static final int COLOR_1_PALETTE_LENGTH = 8;

	/**
	 * 16 color
	 */
	public static final int COLOR_16 = 4;

	public static final int COLOR_16_PALETTE_LENGTH = 64;

	/**
	 * 256 color
	 */
	public static final int COLOR_256 = 8;

	public static final int COLOR_256_PALETTE_LENGTH = 1024;

	/**
	 * hi color
	 */
	public static final int COLOR_16M = 16;

	/**
	 * true color,
	 */
	public static final int COLOR_24M = 24;

	public static final int COLOR_32M = 32;

	/**
	 * width, height and bit are set by process and read by getPaletteLength and dealBody, so each
	 * filter instance holds the state of its last call.
	 */
	private int width;

	private int height;

	private int bit;

	@Override
	public ImageResult process(InputStream fis, int mode, int length) {
		
		ImageResult result = new ImageResult();

		// The caller-supplied length both bounds the input and sizes the header buffer below; over
		// the limit, nothing is read from the stream.
		if (length > getMaxLength()) {
			result.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
			return result;
		}

		if (fis == null) {
			result.setErrorCode(ImageResult.ERROR_NULL);
			return result;
		}

		byte[] info = new byte[length];
		int offset = 0;
		int realLength;
		try {
			realLength = writeBuffer(fis, 2, info, offset);
			if (realLength != 2) {
				result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
				return result;
			}

			int head = byte2int(info, offset, 2);
			if (HEAD != head) {
				result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
				return result;
			}
			offset += 2;

			// The remaining 52 header bytes are placed right after the two signature bytes, so
			// info holds the header as it appeared in the stream.
			realLength = writeBuffer(fis, HEAD_LENGTH - 2, info, offset);
			if (realLength != HEAD_LENGTH - 2) {
				result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
				return result;
			}

			// Fields from here on sit at fixed header positions, each offset step matching a
			// field's size; fileLength comes from bytes 2-5 and later sizes the output buffer.
			int fileLength = byte2int(info, offset, 4, CALCULATE_MODE_NEGATIVE);
			offset += 4;

			offset += 4;// 保留位

			// metaLength is the pixel-data offset at bytes 10-13, checked against header plus
			// palette below.
			int metaLength = byte2int(info, offset, 4, CALCULATE_MODE_NEGATIVE);
			offset += 4;

			offset += 4;// 信息头大小

			width = byte2int(info, offset, 4, CALCULATE_MODE_NEGATIVE);
			offset += 4;

			height = byte2int(info, offset, 4, CALCULATE_MODE_NEGATIVE);
			offset += 4;

			offset += 2;// 颜色平面数

			bit = byte2int(info, offset, 2, CALCULATE_MODE_NEGATIVE);
			offset += 2;

			// Only the first byte of the 4-byte compression field is tested; any nonzero value
			// rejects the image.
			boolean isCompressed = info[offset] != 0;
			if (isCompressed) {// 有压缩处理
				result.setSuccess(false);
				result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
				return result;
			}

			offset += 4;// 压缩方式

			offset += 4;// 实际图片数据部分大小，或0

			offset += 4;// 水平分辩率

			offset += 4;// 垂直分辩率

			offset += 4;// 使用的颜色数目

			offset += 4;// 有重要作用的颜色数目

			int paletteLength = getPaletteLength();
			// Rejects files whose pixel data does not start right after the palette, e.g. an 8-bit
			// image must report 54 + 1024 = 1078, and depths with no palette must report 54.
			if (metaLength != HEAD_LENGTH + paletteLength) {
				result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
				return result;
			}

			result.setWidth(width);
			result.setHeight(height);
			result.setBit(bit);

			// Header-only mode stops here without checking fileLength or reading the body.
			if (mode == MODE_HEAD_INFO) {
				result.setSuccess(true);
				return result;
			}

			if (fileLength > getMaxLength()) {
				result.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
				return result;
			}

			// 读取图片内容
			byte[] data = new byte[fileLength];
			// offset is 54 here, so only the header is copied; dealBody fills data from index 54
			// on.
			System.arraycopy(info, 0, data, 0, offset);

			int bodyLength = dealBody(data, fis);
			if (bodyLength == -1) {
				result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
				return result;
			}

			// When the comparison matches, data is kept as is; otherwise a new array of the 54
			// header bytes plus the bytes dealBody reported replaces it.
			if (bodyLength == (data.length + HEAD_LENGTH)) {
				result.setData(data);
			} else {
				byte[] nd = new byte[bodyLength + HEAD_LENGTH];
				System.arraycopy(data, 0, nd, 0, bodyLength + HEAD_LENGTH);
				result.setData(nd);
				data = null;
			}
			
			result.setSuccess(true);

			return result;
		} catch (Exception e) {
			// Any exception falls through to the invalid-format result below after its stack trace
			// is printed.
			e.printStackTrace();
		}finally{
			// The stream is closed here on every path inside the try, including its early returns.
			try {
				if(fis != null){
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		result.setSuccess(false);
		result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
		return result;
	}

	/**
	 * Returns 0 for 16-, 24- and 32-bit images and for any depth not listed.
	 */
	private int getPaletteLength() {
		switch (bit) {
		case COLOR_1:
			return COLOR_1_PALETTE_LENGTH;
		case COLOR_16:
			return COLOR_16_PALETTE_LENGTH;
		case COLOR_256:
			return COLOR_256_PALETTE_LENGTH;
		case COLOR_16M:
		case COLOR_24M:
		case COLOR_32M:
			return 0;
		}
		return 0;
	}

	/**
	 * 图片实际数据
	 * 
	 * @param data
	 * @param fis
	 * @return 读取的调色板与像素数据长度，失败时为-1
	 */
	private int dealBody(byte[] data, InputStream fis) {
		
		// Reads the palette (for 1, 4 and 8 bits) and then the pixel rows into data after the
		// header; returns palette plus pixel bytes, or -1 on a short read, an IOException or an
		// unlisted depth.
		int offset = HEAD_LENGTH;
		
		// 1. 颜色调色板(bits/pixel决定色彩数目)
		// 2. mem_byte数据 = byte(x / (8 / bits/pixel)), x为宽的像素 4, 扩充为4的倍数

		int segment = 0;
		int length = 0;
		int realLength = 0;
		try {
			switch (bit) {
			case COLOR_1:
				realLength = writeBuffer(fis, COLOR_1_PALETTE_LENGTH, data, offset);
				if(realLength != COLOR_1_PALETTE_LENGTH){
					return -1;
				}
				offset += COLOR_1_PALETTE_LENGTH;
				
				// Rows are padded to whole 4-byte words and segment counts words per row: width
				// 100 at 1 bit gives ceil(100/32) = 4 words, 16 bytes per row, so height 10 reads
				// 160 bytes.
				segment = (int) Math.ceil(width / 32d);
				length = segment * height * 4;
				realLength = writeBuffer(fis, length, data, offset);
				if(realLength != length){
					return -1;
				}else{
					return (length + COLOR_1_PALETTE_LENGTH);
				}
			case COLOR_16:
				realLength = writeBuffer(fis, COLOR_16_PALETTE_LENGTH, data, offset);
				if(realLength != COLOR_16_PALETTE_LENGTH){
					return -1;
				}
				offset += COLOR_16_PALETTE_LENGTH;
				
				segment = (int) Math.ceil(width / 8d);
				length = segment * height * 4;
				realLength = writeBuffer(fis, length, data, offset);
				if(realLength != length){
					return -1;
				}else{
					return (length + COLOR_16_PALETTE_LENGTH);
				}
			case COLOR_256:
				realLength = writeBuffer(fis, COLOR_256_PALETTE_LENGTH, data, offset);
				if(realLength != COLOR_256_PALETTE_LENGTH){
					return -1;
				}
				offset += COLOR_256_PALETTE_LENGTH;
				
				segment = (int) Math.ceil(width / 4d);
				length = segment * height * 4;
				realLength = writeBuffer(fis, length, data, offset);
				if(realLength != length){
					return -1;
				}else{
					return (length + COLOR_256_PALETTE_LENGTH);
				}
			// With no palette the returned length counts pixel bytes only.
			case COLOR_16M:
				segment = (int) Math.ceil(width / 2d);
				length = segment * height * 4;
				realLength = writeBuffer(fis, length, data, offset);
				if(realLength != length){
					return -1;
				}else{
					return length;
				}
			case COLOR_24M:
				// Three bytes per pixel is 0.75 words, e.g. width 5 gives ceil(3.75) = 4 words =
				// 16 bytes, covering 15 pixel bytes plus one pad byte.
				segment = (int) Math.ceil(width * 0.75);
				length = segment * height * 4;
				realLength = writeBuffer(fis, length, data, offset);
				if(realLength != length){
					return -1;
				}else{
					return length;
				}
			case COLOR_32M:
				segment = width;
				length = segment * height * 4;
				realLength = writeBuffer(fis, length, data, offset);
				if(realLength != length){
					return -1;
				}else{
					return length;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		return -1;
	}

	@Override
	public boolean isValidFormat(byte[] headBytes) {
		if(headBytes == null || headBytes.length < 2){
			return false;
		}
		
		int head = (headBytes[0] & 0xff) * 256 + (headBytes[1] & 0xff);
		if (HEAD != head) {
			return false;
		}
		
		return true;
	}

	public String getProcessErrorInfo() {
		return null;
	}

	/**
	 * Runs process on each file of a fixed directory with a new filter per file and writes each
	 * successful result under the same name in a subdirectory; failures print Error and other
	 * exceptions are ignored.
	 */
	public static void main(String[] args) {
		File[] fs = new File("X:\\").listFiles();
		
		for (int i = 0; i < fs.length; i++) {
			ImageFilter headInfo = new BMPFilter();
			if (fs[i].isFile()) {

				try {
					System.out.print(fs[i].getName() + " : ");
					ImageResult ir = headInfo.process(fs[i].getAbsolutePath(), MODE_ALL_DATA);
					if (ir != null && ir.isSuccess()) {
						try {
							System.out.println(ir.getWidth() + " x " + ir.getHeight());

							FileOutputStream fos;
							fos = new FileOutputStream(new File("X:\\n\\" + fs[i].getName()));
							fos.write(ir.getData());
							fos.flush();
							fos.close();
						} catch (RuntimeException e) {
							e.printStackTrace();
						} 
					} else {
						System.out.println("Error");
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
