/*
 * Checks a JPEG stream and builds a trimmed copy of it. It confirms the 0xFFD8 start marker, then
 * reads marker segments one at a time into a small header buffer, dropping APP1–APP15 and comment
 * segments and cutting any APP0 thumbnail. A SOF segment gives bit depth, height, width and colour
 * mode, which is all that head-info mode needs. Other modes copy the scan after the kept header
 * and cut it at the first 0xFFD9. Dropped bytes are totalled in skipBytes, and the stream is
 * closed on every path after the null check.
 */
package com.taobao.mc.commoms.utils.image.filter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * JPEG图片过滤器
 * 
 */
public class JPEGFilter extends ImageFilter {
	private static final long serialVersionUID = 5517142990935744380L;

	/**
	 * 文件头标记
	 */
	public static final int HEAD = 0xFFD8;

	/**
	 * 头标记（block）
	 */
	public static final int SIGN_SOI = 0xD8;

	/**
	 * 尾标记（tail）
	 */
	public static final int SIGN_EOI = 0xD9;

	public static final int SIGN_SOF0 = 0xC0;

	/**
	 * 重要数据信息
	 */
	public static final int SIGN_SOF1 = 0xC1;

	public static final int SIGN_SOF2 = 0xC2;

	public static final int SIGN_DHT = 0xC4;

	/**
	 * 压缩信息
	 */
	public static final int SIGN_SOS = 0xDA;

	public static final int SIGN_DQT = 0xDB;

	public static final int SIGN_DRI = 0xDD;

	public static final int SIGN_APP0 = 0xE0;

	public static final int SIGN_COM = 0xFE;

	public static final int SIGN_APP_DEFINE_START = 0xFFE1;

	public static final int SIGN_APP_DEFINE_END = 0xFFEF;
	
	private boolean checkWhole = false;
	
	/**
	 * Result key set to true when an APP0 segment was seen and the last APP0 had no thumbnail
	 * bytes to trim.
	 */
	public static final String KEY_EXIST_APP_SEG = "existAppSeg";
	
	public boolean isCheckWhole() {
		return checkWhole;
	}

	public void setCheckWhole(boolean checkWhole) {
		this.checkWhole = checkWhole;
	}

	@Override
	public ImageResult process(InputStream fis, int mode,int length) {
		ImageResult result = new ImageResult();
		if (fis == null) {
			result.setErrorCode(ImageResult.ERROR_NULL);
			return result;
		}
		boolean valid = false;
		boolean over = false;
		try {
			int startSign = readInt(fis, 2);
			if (startSign != HEAD) {
				result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
				return result;
			}
			int segHead = 0;
			// Holds the rebuilt header: SOI followed by each kept segment, filled from offset 2
			// because readInt already consumed the two SOI bytes.
			byte[] head = new byte[1024]; //大于1K直接丢弃
			head[0] = (byte)0xFF;
			head[1] = (byte)0xD8;
			int offset = 2;
			int skipBytes = 0;
			boolean existAppSeg = false;
			while (writeBuffer(fis, 2, head, offset) == 2 && !over) {
				segHead = byte2int(head, offset, 2);
				offset += 2;
				switch (segHead) {
				case 0xFFC0: //重要的数据信息
				case 0xFFC1:
				case 0xFFC2: {
					if (writeBuffer(fis, 2, head, offset) != 2) {
						over = true;
						break;
					}
					offset += 2;
					int prev_offset = offset;
					// The length field counts its own two bytes, so a field of 17 leaves 15
					// payload bytes.
					int len = byte2int(head, offset - 2, 2) - 2;
					if (writeBuffer(fis, len, head, offset) != len) {
						over = true;
						break;
					}
					offset += len;
					// SOF payload layout: precision byte, 2-byte height, 2-byte width, then the
					// component count, which becomes colorMode.
					result.setBit(byte2int(head, prev_offset, 1));
					result.setHeight(byte2int(head, prev_offset + 1, 2));
					result.setWidth(byte2int(head, prev_offset + 3, 2));
					result.setColorMode(byte2int(head, prev_offset + 5, 1));
					// Head-info mode returns at the first SOF without reading scan data; the
					// finally block still closes the stream.
					if(mode == MODE_HEAD_INFO) {
						result.setSuccess(true);
						if(existAppSeg) {
							result.put(KEY_EXIST_APP_SEG, true);
						}
						return result;
					}
					break;
				}
				// The SOS marker is already in head; its header and the compressed data are read
				// together after the switch.
				case 0xFFDA: {//扫描开始，压缩数据在下方处理
					break;
				}
				default:{
					if( (segHead >= SIGN_APP_DEFINE_START && segHead <= SIGN_APP_DEFINE_END)||
							segHead == 0xFFFE) {//去掉用户自定义数据 信息及注释
						// Rewinding offset removes the marker bytes already written to head.
						// skipBytes counts marker plus length field plus payload, so an APP1 with
						// length 100 skips 98 bytes and adds 102.
						offset -= 2;
						int skipLength = readInt(fis, 2);
						skip(fis, skipLength - 2);
						skipBytes += skipLength + 2;
						break;
					}
					existAppSeg = existAppSeg || segHead == 0xFFE0;
					
					if (writeBuffer(fis, 2, head, offset) != 2) {
						over = true;
						break;
					}
					offset += 2;
					int len = byte2int(head, offset - 2, 2) - 2;
					boolean skipThumbnail = false;
					int skipFactor = 0;
					//判断是否需要跳过缩略图
					skipThumbnail = segHead == 0xFFE0 && len > 14;
					if(skipThumbnail) { //需要跳过缩略图
						skipFactor = len - 14;
						len = 14;
						existAppSeg = false;
					}
					int readBytes = writeBuffer(fis, len, head, offset);
					if (readBytes != len) {
						over = true;
						break;
					}
					offset += len;
					if(skipThumbnail) { //重置长度
						// Rewrites the segment length field at offset-16 to 16 (2 + 14) and zeroes
						// the last two kept payload bytes, the JFIF thumbnail width and height.
						head[offset - 16] = 0;
						head[offset - 15] = 16;
						head[offset - 2] = 0;
						head[offset - 1] = 0;
						skip(fis, skipFactor); //需要跳过缩略图
						skipBytes += skipFactor;
					}
					break;
				}
				
				}

				if (segHead == 0xFFDA) {//后面为压缩的数据
					if (length - skipBytes > this.getMaxLength()) {
						result.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
						return result;
					}
					// Sized as the declared stream length minus dropped bytes; the header bytes
					// kept so far go first.
					byte[] file = new byte[length - skipBytes];
					for (int i = 0; i < offset; i++) {
						file[i] = head[i];
					}
					// Bytes still unread: the stream has given offset kept bytes plus skipBytes
					// dropped ones.
					int scanLineLength = length - offset - skipBytes;
					// A short read leaves valid false, so the result reports invalid format.
					if (writeBuffer(fis, scanLineLength, file, offset) == scanLineLength) {
						boolean end = false;

						// The first 0xFFD9 found after the header ends the image; offset is moved
						// to the marker's index.
						for (int i = offset; i < offset + scanLineLength - 1; i++) {
							if (byte2int(file, i, 2) == 0xFFD9) {
								end = true;
								offset = i;
								break;
							}
						}
						if (end) {
							if (offset != file.length - 1) {
								byte[] b = new byte[offset + 2];
								System.arraycopy(file, 0, b, 0, b.length);
								// Bytes after the end marker are cut off and counted as skipped.
								skipBytes += file.length - b.length;
								file = b;
							}
						} else {
							//校验是否以结束标识符结尾
							if(byte2int(file, file.length - 2, 2) != 0xFFD9) {
								// Forces the output to end with the 0xFFD9 end marker.
								file[file.length - 2] = (byte)0xFF;
								file[file.length - 1] = (byte)0xD9;
							}
						}
						
						valid = true;
						over = true;
						result.setData(file);
						result.setSkipLength(skipBytes);
						if(existAppSeg) {
							result.put(KEY_EXIST_APP_SEG, true);
						}
					}
				}

			}

		} catch (Exception e) {
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}

		if (valid) {
			result.setSuccess(true);
		} else {
			result.setSuccess(false);
			result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
		}
		return result;
	}

	@Override
	public boolean isValidFormat(byte[] headBytes) {
		if(headBytes == null || headBytes.length < 2) {
			return false;
		}
		// Big-endian: bytes FF D8 give 255*256 + 216 = 0xFFD8.
		int head = (headBytes[0] & 0xFF) * 256 + (headBytes[1] & 0xFF);
		return HEAD == head ;
	}
	
	/**
	 * Runs head-info mode on each file in a directory and prints its size and whether an APP0
	 * segment was kept.
	 */
	public static void main(String[] args) {
		File[] fs = new File("e:\\a\\").listFiles();

		JPEGFilter headInfo = new JPEGFilter();

		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isFile()) {
				try {
					ImageResult ir = headInfo.process(fs[i].getAbsolutePath(), MODE_HEAD_INFO);
					if(ir.isSuccess()){
						System.out.println("Picture Name = " + fs[i].getName() + ",Width = " + ir.getWidth()
								+ ", Height = " + ir.getHeight() + ", ExistApp = " + ir.get(JPEGFilter.KEY_EXIST_APP_SEG));
					} else {
						System.err.println("Error " + fs[i].getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
