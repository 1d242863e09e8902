package com.taobao.mc.commoms.utils.image.helper;

import com.alibaba.simpleimage.util.ImageUtils;
import com.taobao.mc.commoms.utils.image.domain.ImageFormat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Every check reads the whole stream into memory first, so a stream passed to one method is
 * consumed and cannot be reused for another check or a later load.
 */
public class ImageFormatHelper {

    /**
     * Read the InputStream as an ImageFormat
     */
    public static ImageFormat getFormat(InputStream in) throws IOException {
        // Throws IllegalArgumentException when the detected format name has no constant of the
        // same name in ImageFormat.
        return ImageFormat.valueOf(ImageUtils.identifyFormat(ImageUtils.createMemoryStream(in)).name());
    }

    /**
     * Check if the InputStream contains an JPEG image
     */
    public static boolean isJPEG(InputStream in) throws IOException {
        return ImageUtils.isJPEG(ImageUtils.createMemoryStream(in));
    }

    /**
     * Check if the InputStream contains an PNG image
     */
    public static boolean isPNG(InputStream in) throws IOException {
        return ImageUtils.isPNG(ImageUtils.createMemoryStream(in));
    }

    /**
     * Check if the InputStream contains an GIF image
     */
    public static boolean isGIF(InputStream in) throws IOException {
        return ImageUtils.isGIF(ImageUtils.createMemoryStream(in));
    }

    /**
     * Check if the InputStream contains an BMP image
     */
    public static boolean isBMP(InputStream in) throws IOException {
        return ImageUtils.isBMP(ImageUtils.createMemoryStream(in));
    }

    /**
     * Check if the InputStream contains an TIFF image
     */
    public static boolean isTIFF(InputStream in) throws IOException {
        return ImageUtils.isTIFF(ImageUtils.createMemoryStream(in));
    }

}
