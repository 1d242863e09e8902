/*
 * Parses a GIF from a stream block by block and copies into a byte array the header, color tables,
 * image blocks, graphic control and application extensions, while dropping any other extension and
 * counting its bytes as skipped. process reads the 13-byte header and global table, then loops on
 * one introducer byte at a time, dispatching on trailer, extension or image descriptor. It stops
 * when the trailer arrives or when the stream ends short inside a data sub-block, which is also
 * accepted. All blocks are read into one caller-sized buffer, with offset marking what is kept;
 * dropped blocks are overwritten by later reads.
 */
package com.taobao.mc.commoms.utils.image.filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GIFFilter extends ImageFilter {

    private static final long           serialVersionUID                = 4380957419783086157L;

    private static final Logger         log                             = LoggerFactory.getLogger(GIFFilter.class);

    private String                      version;

    public static final String          GIF87A                          = "GIF87a";

    public static final String          GIF89A                          = "GIF89a";

    /**
     * Block markers from the GIF format: trailer 0x3B, extension introducer 0x21 with labels 0xF9
     * (graphic control) and 0xFF (application), and image separator 0x2C.
     */
    public static final int             END_SIGN                        = 0x3B;

    public static final int             CONTROL_EXTENSION               = 0x21;

    public static final int             GRAPHIC_CONTROL_LABEL           = 0xF9;

    public static final int             GRAPHIC_EXTEND_LABEL            = 0xFF;

    public static final int             IMAGE_DESCRIPTOR                = 0x2C;

    @Override
    public ImageResult process(InputStream fis, int mode, int length) {

        // Every block is read into this caller-sized buffer; offset marks the end of the kept
        // bytes, and later reads overwrite anything past it.
        byte[] info = new byte[length];
        int offset = 0;
        // 被跳过、未写入结果数据的字节数
        int skipLength = 0;

        // over marks a stream that ended inside a data sub-block; valid marks that the bytes read
        // so far are accepted as a result.
        boolean over = false;
        boolean valid = false;

        int realLength;

        ImageResult result = new ImageResult();

        if (fis == null) {
            result.setErrorCode(ImageResult.ERROR_NULL);
            return result;
        }

        try {
            // Signature (6 bytes) plus logical screen descriptor (7 bytes); a short read here
            // reports ERROR_NULL rather than an invalid format.
            realLength = writeBuffer(fis, 13, info, offset);
            if (realLength != 13) {
                result.setErrorCode(ImageResult.ERROR_NULL);
                return result;
            }
            
            // Decoded with the platform default charset; the six signature bytes must read as
            // GIF87a or GIF89a.
            version = new String(info, 0, 6);
            if (!GIF87A.equals(version) && !GIF89A.equals(version)) {
                result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                return result;
            }

            // Width and height are little-endian 16-bit values at bytes 6-7 and 8-9, low byte
            // first: bytes 0x40 0x01 give 64 + 1×256 = 320.
            offset += 6;

            // Width
            result.setWidth(byte2int(info, offset, 1) + byte2int(info, offset + 1, 1) * 256);

            // Height
            result.setHeight(byte2int(info, offset + 2, 1) + byte2int(info, offset + 3, 1) * 256);

            // Header-only mode returns the dimensions without reading further.
            if (mode == MODE_HEAD_INFO) {
                result.setSuccess(true);
                return result;
            }

            byte packedFields = info[offset + 4];

            // Bit 0x80 flags a global color table; the low three bits N give 2^(N+1) entries of 3
            // bytes each.
            boolean hasGlobalColorTable = (packedFields & 0x80) == 0x80;

            int sizeOfTable = packedFields & 0x07;

            offset += 7;

            int gtLen = 0;
            if (hasGlobalColorTable) {
                // For example N = 7 gives 3 × 256 = 768 bytes and N = 0 gives 6.
                gtLen = 3 * (1 << (sizeOfTable + 1));
                realLength = writeBuffer(fis, gtLen, info, offset);
                if (realLength != gtLen) {
                    result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                    return result;
                }

                offset += gtLen;
            }

            // The byte is read before !over is tested, so once over is set one more byte may be
            // written at offset; offset is not advanced, so that byte is not kept.
            while (writeBuffer(fis, 1, info, offset) == 1 && !over) {
                offset++;
                // A byte that matches none of the three markers stays in the kept bytes, and the
                // loop reads the next one.
                int next = byte2int(info, offset - 1, 1);
                // The trailer byte is kept, since offset was already advanced, and marks the
                // result valid.
                if (next == END_SIGN) {
                    valid = true;
                    break;
                } else if (next == CONTROL_EXTENSION) {
                    realLength = writeBuffer(fis, 2, info, offset);
                    if (realLength != 2) {
                        result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                        return result;
                    }

                    offset += 2;
                    int extendSign = byte2int(info, offset - 2, 1);
                    // The +1 also takes the byte after the fixed block, which is the next
                    // sub-block size or the 0 terminator.
                    int extendLength = byte2int(info, offset - 1, 1) + 1;

                    // Graphic control is kept as a fixed block of its size plus the terminator,
                    // e.g. size 4 reads 5 bytes; no further sub-blocks are followed.
                    if (extendSign == GRAPHIC_CONTROL_LABEL) {
                        realLength = writeBuffer(fis, extendLength, info, offset);
                        if (realLength != extendLength) {
                            result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                            return result;
                        }

                        offset += extendLength;
                    } else if (extendSign == GRAPHIC_EXTEND_LABEL) {
                        // An application extension must declare an 11-byte block; the 12 bytes
                        // read include the first sub-block size.
                        if (extendLength != 12) {
                            result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                            return result;
                        }

                        realLength = writeBuffer(fis, extendLength, info, offset);
                        if (realLength != extendLength) {
                            result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                            return result;
                        }

                        offset += extendLength;

                        int nextOrEnd = 0;
                        // Each pass reads one sub-block plus the size byte of the next, stopping
                        // on a 0 size; all these bytes are kept.
                        while ((nextOrEnd = byte2int(info, offset - 1, 1)) != 0) {

                            realLength = writeBuffer(fis, nextOrEnd + 1, info, offset);
                            if (realLength != nextOrEnd + 1) {
                                result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                                return result;
                            }

                            offset += nextOrEnd + 1;
                        }

                    } else {

                        // Any other extension is read at offset without advancing it, so later
                        // reads overwrite it.
                        realLength = writeBuffer(fis, extendLength, info, offset);
                        if (realLength != extendLength) {
                            result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                            return result;
                        }

                        /*
                         * 其他扩展块不保留在结果中，只计入跳过的长度。
                         */

                        skipLength += realLength;

                        // Worked example: bytes 21 FE 05, five data bytes, then 00 give
                        // extendLength 6; the last byte read is 0, so the loop is skipped, and
                        // skipLength grows by 6 + 3 = 9, the whole block.
                        int nextOrEnd = byte2int(info, offset + extendLength - 1, 1);
                        while (nextOrEnd != 0) {
                            realLength = writeBuffer(fis, nextOrEnd + 1, info, offset);
                            // A short read here accepts what was kept so far as a finished result;
                            // the bytes of this partial read are not added to skipLength.
                            if (realLength < nextOrEnd + 1) {
                                valid = true;
                                over = true;
                                break;
                            }

                            // Sub-blocks overwrite each other at offset; the size of the next one
                            // is the last byte of this read.
                            nextOrEnd = byte2int(info, offset + realLength - 1, 1);
                            skipLength += realLength;
                        }

                        /*
                         * 去掉已写入的扩展块头3个字节
                         */
                        offset -= 3;
                        skipLength += 3;
                    }

                } else if (next == IMAGE_DESCRIPTOR) {
                    // Nine bytes: left, top, width and height (2 bytes each) and a packed byte
                    // whose flag and size bits follow the same rule as the global table.
                    realLength = writeBuffer(fis, 9, info, offset);
                    if (realLength != 9) {
                        result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                        return result;
                    }

                    offset += 9;

                    int extendPackedFields = byte2int(info, offset - 1, 1);

                    boolean haslocalColorTable = (extendPackedFields & 0x80) == 0x80;
                    int sizeOfTable2 = extendPackedFields & 0x07;

                    int gtLen2 = 0;
                    if (haslocalColorTable) {
                        gtLen2 = 3 * (1 << (sizeOfTable2 + 1));
                        realLength = writeBuffer(fis, gtLen2, info, offset);
                        if (realLength != gtLen2) {
                            result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                            return result;
                        }

                        offset += gtLen2;
                    }

                    // LZW minimum code size and the first data sub-block size.
                    realLength = writeBuffer(fis, 2, info, offset);
                    if (realLength != 2) {
                        result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);
                        return result;
                    }

                    offset += 2;

                    // Sub-block data plus the next size byte; offset advances by what was actually
                    // read, so a truncated last block is kept partially and still counted as
                    // valid.
                    int segLength = byte2int(info, offset - 1, 1) + 1;
                    realLength = writeBuffer(fis, segLength, info, offset);
                    offset += realLength;

                    if (realLength < segLength) {
                        valid = true;
                        over = true;
                        break;
                    }

                    int nextOrEnd = byte2int(info, offset - 1, 1);
                    // Follows sub-blocks until a 0 size; a short read inside sets over, and the
                    // outer loop ends on its next condition check.
                    while (nextOrEnd != 0) {

                        realLength = writeBuffer(fis, nextOrEnd + 1, info, offset);
                        if (realLength < nextOrEnd + 1) {
                            valid = true;
                            over = true;
                            break;
                        }

                        offset += realLength;

                        nextOrEnd = byte2int(info, offset - 1, 1);
                    }
                }
            }

            // valid stays false when the stream ends before a trailer outside any data sub-block,
            // which falls through to the failure result.
            if (valid) {

                result.setSuccess(true);

                // Only bytes up to offset are kept; skipLength reports how many bytes were dropped
                // from other extensions.
                byte[] b = new byte[offset];
                System.arraycopy(info, 0, b, 0, offset);

                result.setData(b);
                result.setSkipLength(skipLength);
                return result;
            }

        } catch (Exception e) {
            // Exceptions are logged by message only and end in the invalid-format result; close
            // errors in finally are ignored.
            log.error(e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }

        result.setSuccess(false);
        result.setErrorCode(ImageResult.ERROR_INVALID_FORMAT);

        return result;
    }

    @Override
    public boolean isValidFormat(byte[] headBytes) {
        // Needs at least six bytes to compare the signature, which is decoded with the default
        // charset.
        if (headBytes == null || headBytes.length < 6) {
            return false;
        }
        String head = new String(headBytes, 0, 6);
        if (!GIF87A.equals(head) && !GIF89A.equals(head)) {
            return false;
        }

        return true;
    }

    public String getProcessErrorInfo() {
        return null;
    }

    /**
     * Runs process on each file of a fixed directory with one shared filter, using available() as
     * the buffer length, and writes successful results under the same name to another directory;
     * failures print the file name.
     */
    public static void main(String[] args) {

        File[] fs = new File("E:\\temp\\error\\").listFiles();

        ImageFilter headInfo = new GIFFilter();

        for (int i = 0; i < fs.length; i++) {

            if (fs[i].isFile()) {

                try {
                    FileInputStream fis = new FileInputStream(fs[i].getAbsolutePath());
                    ImageResult result = headInfo.process(fis, MODE_ALL_DATA, fis.available());
                    if (result.isSuccess()) {

                        FileOutputStream fos;
                        try {
                            fos = new FileOutputStream("E:\\temp\\1\\" + fs[i].getName());
                            fos.write(result.getData());
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        System.out.println("Error Picture Name = " + fs[i].getName());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
