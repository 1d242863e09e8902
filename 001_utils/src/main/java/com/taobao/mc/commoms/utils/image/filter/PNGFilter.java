/*
 * Checks a PNG stream chunk by chunk and copies the kept chunks into a buffer sized by the
 * caller's length, dropping chunk types found in neither allow list. The 8-byte signature is
 * checked first, then each chunk's 4-byte length and 4-byte type are read. IHDR gives width,
 * height and bit depth, which ends the work in head-info mode. Reading stops at IEND or at a short
 * chunk, and the result data is the filled prefix of the buffer.
 */
package com.taobao.mc.commoms.utils.image.filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PNG图片过滤器
 * 
 */
public class PNGFilter extends ImageFilter {
	private static final long serialVersionUID = -4630156740340188443L;

	private static final Logger log = LoggerFactory.getLogger(PNGFilter.class);

	/** 文件标记 */
	public static final long HEAD = 0x89504E470D0A1A0AL;

	public static final long IHDR = 0x49484452; // Image Header required
	public static final long PLTE = 0x504C5445; // Palette Table
	public static final long IDAT = 0x49444154; // Image Data required
	public static final long IEND = 0x49454E44; // Image End required

	public static final long SBIT = 0x73424954;

	public static final long BKGD = 0x624B4744;

	public static final long BIST = 0x68495354;

	public static final long TRNS = 0x74524E53;

	public static final long OFFs = 0x6F464673;

	public static final long SCAL = 0x7343414C;

	public static final long TIME = 0x74494D45;

	public static final long FRAC = 0x66524163;

	public static final long GIFG = 0x67494667;

	public static final long GIFT = 0x67494674;

	public static final long GIFX = 0x67494678;

	public static final long PHYS = 0x70485973;

	public static final long ICCP = 0x69434350;

	public static final long GAMA = 0x67414D41;

	public static final long CHRM = 0x6348524D;

	/**
	 * Required chunk types in the order they must first appear; a chunk's position in this list is
	 * compared with lastIndex.
	 */
	public static final ArrayList<Long> ALLOW_LABELS = new ArrayList<Long>();

	/**
	 * Types kept wherever they appear; IDAT is listed so repeated data chunks also pass.
	 */
	public static final ArrayList<Long> ALLOW_EXTEND_LABELS = new ArrayList<Long>();

	static {
		ALLOW_LABELS.add(IHDR);
		ALLOW_LABELS.add(IDAT);
		ALLOW_LABELS.add(IEND);

		ALLOW_EXTEND_LABELS.add(IDAT);
		ALLOW_EXTEND_LABELS.add(PLTE);

		ALLOW_EXTEND_LABELS.add(SBIT);
		ALLOW_EXTEND_LABELS.add(BKGD);
		ALLOW_EXTEND_LABELS.add(BIST);
		ALLOW_EXTEND_LABELS.add(TRNS);
		ALLOW_EXTEND_LABELS.add(OFFs);
		ALLOW_EXTEND_LABELS.add(SCAL);
		ALLOW_EXTEND_LABELS.add(TIME);

		ALLOW_EXTEND_LABELS.add(FRAC);
		ALLOW_EXTEND_LABELS.add(GIFG);
		ALLOW_EXTEND_LABELS.add(GIFT);
		ALLOW_EXTEND_LABELS.add(GIFX);
		ALLOW_EXTEND_LABELS.add(PHYS);
		ALLOW_EXTEND_LABELS.add(ICCP);
		ALLOW_EXTEND_LABELS.add(GAMA);
		ALLOW_EXTEND_LABELS.add(CHRM);
	}

	@Override
	public ImageResult process(InputStream fis, int mode, int length) {
		ImageResult result = new ImageResult();
		
		if (fis == null) {
			result.setErrorCode(ImageResult.ERROR_NULL);
			return result;
		}
		if(length > maxLength){
			result.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
			return result;
		}
		
		// Output buffer; offset advances only over kept bytes, and the result data is its first
		// offset bytes.
		byte[] content = new byte[length];
		boolean valid = false;
		long next = HEAD;

		try {
			int len = writeBuffer(fis, 8, content, 0);

			if (len != 8) {
				result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
				return result;
			}
			long h = byte2long(content, 0, 8);
			if (next != h) {
				result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
				return result;
			}

			next = IHDR;
			int offset = 8;
			int skipLength = 0;

			int lastIndex = -1;
			while (writeBuffer(fis, 8, content, offset) == 8) {
				offset += 8;
				long sign = byte2long(content, offset - 4, 4);
				// Adds 4 bytes for the CRC that follows the data, so an IHDR of length 13 reads 17
				// bytes.
				int segLength = byte2int(content, offset - 8, 4) + 4;
				int index = ALLOW_LABELS.indexOf(sign);
				boolean availableLabel = ALLOW_EXTEND_LABELS.contains(sign);
				// A type absent from ALLOW_LABELS has index -1, which never equals lastIndex + 1,
				// so it passes only through the extension list. IEND (index 2) passes only after
				// lastIndex reached 1 through IDAT.
				if (index == lastIndex + 1 || availableLabel) { // 必读段 或者 可扩展段
					int realLen = writeBuffer(fis, segLength, content, offset);
					if (realLen == segLength) {
						offset += segLength;
					} else if (realLen < segLength) {
						offset += realLen;
						valid = true;
						break;
					}
					// IHDR data starts at offset - segLength: 4-byte width, 4-byte height, then
					// 1-byte bit depth.
					if (sign == IHDR) {
						result.setWidth(byte2int(content, offset - segLength, 4));
						result.setHeight(byte2int(content, offset - segLength + 4, 4));
						result.setBit(byte2int(content, offset - segLength + 8, 1));
						if(mode == MODE_HEAD_INFO) {
							result.setSuccess(true);
							return result;
						}
					}
					// Advances the required-order position; an IDAT met through the extension list
					// also sets it to 1.
					if (index == lastIndex + 1 || sign == IDAT) {
						lastIndex = index;
					}

					if (sign == IEND) {
						valid = true;
						break;
					}
				} else {
					// Rejected chunk: rewinding drops its 8 header bytes from content. A length of
					// 20 skips 24 bytes and adds 32 to skipLength.
					offset -= 8;
					skip(fis, segLength);
					skipLength += segLength + 8;
				}
			}

			if (valid) {
				byte[] b = new byte[offset];
				System.arraycopy(content, 0, b, 0, offset);

				result.setSuccess(true);
				result.setData(b);
			}
			return result;
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		// Reached only when the try block threw, because every path through it returns.
		result.setSuccess(false);
		result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
		return result;
	}
	
	@Override
	public boolean isValidFormat(byte[] headBytes) {
		if (headBytes == null||headBytes.length < 8){
			return false;
		}
		long head = 0L;
		for (int i = 0; i < 8; i++) {
			// Builds the signature big-endian, first byte in the top eight bits.
			head += (headBytes[i] & 255L) << 8 * (7 - i);
		}
		if (HEAD == head) {
			return true;
		}
		return false;
	}

	public String getProcessErrorInfo() {
		return null;
	}

	/**
	 * Processes each file in full mode with available() as the length and writes the kept bytes to
	 * a same-named file.
	 */
	public static void main(String[] args) {
		File[] fs = new File("C:\\temp\\").listFiles();

		PNGFilter headInfo = new PNGFilter();

		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isFile()) {
				try {
					FileInputStream fis = new FileInputStream(fs[i].getAbsolutePath());
					ImageResult ir = headInfo.process(fis, MODE_ALL_DATA, fis.available());
					if (ir != null && ir.isSuccess()) {
						try {
							FileOutputStream fos = new FileOutputStream("D:\\" + fs[i].getName());
							fos.write(ir.getData());
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						System.err.println(fs[i].getName());
					}
					System.out.println("Picture Name = " + fs[i].getName() + ",Version = " + ",Width = "
							+ ir.getWidth() + ", Height = " + ir.getHeight());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
