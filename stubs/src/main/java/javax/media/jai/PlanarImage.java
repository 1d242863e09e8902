/*
 * 替身(stand-in): 代替无法获取的 JAI 的 PlanarImage, 只持有一张已载入的图片.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class PlanarImage {

    private final BufferedImage image;

    private PlanarImage(BufferedImage image) {
        this.image = image;
    }

    public static PlanarImage wrapRenderedImage(BufferedImage image) {
        return new PlanarImage(image);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * Returns the held image itself; JAI returns a copy.
     */
    public BufferedImage getAsBufferedImage() {
        return image;
    }
}
