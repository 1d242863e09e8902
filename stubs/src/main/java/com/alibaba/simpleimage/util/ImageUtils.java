/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage.util;

import com.alibaba.simpleimage.ImageFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按数据开头的签名识别图片格式
 */
public class ImageUtils {

    private static final int[] JPEG = { 0xFF, 0xD8, 0xFF };
    private static final int[] PNG = { 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A };
    private static final int[] GIF = { 'G', 'I', 'F', '8' };
    private static final int[] BMP = { 'B', 'M' };
    private static final int[] TIFF_II = { 'I', 'I', 42, 0 };
    private static final int[] TIFF_MM = { 'M', 'M', 0, 42 };

    /**
     * 把流全部读入内存, 返回可 mark/reset 的流
     */
    public static InputStream createMemoryStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    public static ImageFormat identifyFormat(InputStream in) throws IOException {
        if (isJPEG(in)) {
            return ImageFormat.JPEG;
        } else if (isPNG(in)) {
            return ImageFormat.PNG;
        } else if (isGIF(in)) {
            return ImageFormat.GIF;
        } else if (isBMP(in)) {
            return ImageFormat.BMP;
        } else if (isTIFF(in)) {
            return ImageFormat.TIFF;
        }
        return ImageFormat.UNKNOWN;
    }

    public static boolean isJPEG(InputStream in) throws IOException {
        return startsWith(in, JPEG);
    }

    public static boolean isPNG(InputStream in) throws IOException {
        return startsWith(in, PNG);
    }

    public static boolean isGIF(InputStream in) throws IOException {
        return startsWith(in, GIF);
    }

    public static boolean isBMP(InputStream in) throws IOException {
        return startsWith(in, BMP);
    }

    public static boolean isTIFF(InputStream in) throws IOException {
        return startsWith(in, TIFF_II) || startsWith(in, TIFF_MM);
    }

    /**
     * 读开头几个字节比较后 reset, 流的位置不变
     */
    private static boolean startsWith(InputStream in, int[] signature) throws IOException {
        in.mark(signature.length);
        try {
            for (int b : signature) {
                if (in.read() != b) {
                    return false;
                }
            }
            return true;
        } finally {
            in.reset();
        }
    }
}
