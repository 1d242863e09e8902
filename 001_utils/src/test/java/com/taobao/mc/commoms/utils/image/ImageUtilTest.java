/*
 * Exercises the image utilities end to end. Most tests paint a picture in memory, encode it with
 * ImageIO, and pass the bytes through a fresh stream to ImageUtil or a helper. They then decode
 * the output again to check its size, format or single pixel colours. The quarters picture gives
 * each corner a known colour, so crops and marks can be checked one pixel at a time. Format
 * detection by signature, the loading helpers, the byte limit of check and the rewriting of image
 * addresses to node hosts are covered as well.
 */
package com.taobao.mc.commoms.utils.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taobao.mc.commoms.utils.image.domain.CoordinateLocationEnum;
import com.taobao.mc.commoms.utils.image.domain.CropParam;
import com.taobao.mc.commoms.utils.image.domain.ImageFormat;
import com.taobao.mc.commoms.utils.image.domain.MarkImageParam;
import com.taobao.mc.commoms.utils.image.domain.MarkTextParam;
import com.taobao.mc.commoms.utils.image.domain.ScaleParam;
import com.taobao.mc.commoms.utils.image.domain.WriteParam;
import com.taobao.mc.commoms.utils.image.exception.ImageProcessingException;
import com.taobao.mc.commoms.utils.image.filter.ImageResult;
import com.taobao.mc.commoms.utils.image.helper.ImageFormatHelper;
import com.taobao.mc.commoms.utils.image.helper.ImageLoadHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageUtilTest {

	/**
	 * A picture in four coloured quarters: red, green / blue, white.
	 */
	static BufferedImage quarters(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width / 2, height / 2);
		g.setColor(Color.GREEN);
		// width - width / 2 gives the right half the remainder, so odd sizes leave no unpainted
		// column: for width 101 the left half is 50 wide and the right half 51.
		g.fillRect(width / 2, 0, width - width / 2, height / 2);
		g.setColor(Color.BLUE);
		g.fillRect(0, height / 2, width / 2, height - height / 2);
		g.setColor(Color.WHITE);
		g.fillRect(width / 2, height / 2, width - width / 2, height - height / 2);
		g.dispose();
		return image;
	}

	/**
	 * ImageIO.write returns false when it has no writer for the format name, and the assertion,
	 * labelled with that name, turns this into a failure instead of an empty array.
	 */
	static byte[] encode(BufferedImage image, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(format, ImageIO.write(image, format, out));
		return out.toByteArray();
	}

	private static InputStream in(byte[] data) {
		return new ByteArrayInputStream(data);
	}

	/**
	 * The background is encoded as PNG and watermarked with PNG output, so the pixels stay
	 * lossless and the exact getRGB comparisons in the callers hold.
	 */
	private static BufferedImage marked(BufferedImage background, com.taobao.mc.commoms.utils.image.domain.MarkParam mark)
			throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageUtil.watermark(in(encode(background, "png")), out, new WriteParam(ImageFormat.PNG), mark);
		return ImageIO.read(in(out.toByteArray()));
	}

	@Test
	public void scaleGivesAskedSizeAndFormat() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The arguments are width 40, height 30, quality 0.9 and JPEG output. The 100x100 source
		// comes back as exactly 40x30, so the asked box is used as given rather than kept square.
		ImageUtil.scale(in(encode(quarters(100, 100), "png")), out, new ScaleParam(40, 30, 0.9f, ImageFormat.JPEG));
		byte[] data = out.toByteArray();
		// The format is judged from the output bytes' signature, separately from ImageIO being
		// able to decode them.
		assertTrue(ImageFormatHelper.isJPEG(in(data)));
		BufferedImage scaled = ImageIO.read(in(data));
		assertEquals(40, scaled.getWidth());
		assertEquals(30, scaled.getHeight());
	}

	@Test
	public void jpegQualityChangesTheOutput() throws Exception {
		byte[] source = encode(quarters(100, 100), "png");
		ByteArrayOutputStream low = new ByteArrayOutputStream();
		ByteArrayOutputStream high = new ByteArrayOutputStream();
		// Same source and size, at quality 0.1 and 1.0; the lower quality must give a strictly
		// smaller stream.
		ImageUtil.scale(in(source), low, new ScaleParam(80, 80, 0.1f, ImageFormat.JPEG));
		ImageUtil.scale(in(source), high, new ScaleParam(80, 80, 1.0f, ImageFormat.JPEG));
		assertTrue(low.size() < high.size());
	}

	@Test
	public void cropGivesAskedRegion() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two arguments, 0.5 and 0, are expected to put the region's corner at the top
		// of the right half. On the 100x100 picture the green quarter spans x 50 to 99 and y 0 to
		// 49, so a 20x10 region starting at x 50 is green at both of its corners.
		ImageUtil.crop(in(encode(quarters(100, 100), "png")), out, new CropParam(0.5f, 0f, 20, 10, 1f, ImageFormat.PNG));
		BufferedImage cropped = ImageIO.read(in(out.toByteArray()));
		assertEquals(20, cropped.getWidth());
		assertEquals(10, cropped.getHeight());
		assertEquals(Color.GREEN.getRGB(), cropped.getRGB(0, 0));
		assertEquals(Color.GREEN.getRGB(), cropped.getRGB(19, 9));
	}

	@Test
	public void imageThatCannotBeReadThrows() {
		try {
			// Plain text has no image signature, so scale cannot decode it and must raise
			// ImageProcessingException with the scale prefix; assertTrue(false) is reached only if
			// nothing was thrown.
			ImageUtil.scale(in("no image".getBytes()), new ByteArrayOutputStream(), new ScaleParam(10, 10));
			assertTrue(false);
		} catch (ImageProcessingException e) {
			assertTrue(e.getMessage().startsWith("scale exception!"));
		}
	}

	/**
	 * Whether any pixel of the region differs from the colour.
	 */
	private static boolean changed(BufferedImage image, int x0, int y0, int x1, int y1, Color colour) {
		// Scans the half-open box from x0 to x1 - 1 and y0 to y1 - 1 and stops at the first pixel
		// that differs; an empty box, such as x0 >= x1, reports false.
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (image.getRGB(x, y) != colour.getRGB()) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void textMarkWithDefaultFontLandsBottomRight() throws Exception {
		// A new TYPE_INT_RGB image starts with every pixel zero, which getRGB reports as opaque
		// black, so the background needs no painting.
		BufferedImage black = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		// The text mark is given only two offsets of 5, with no corner. By default it must land in
		// the lower-right quarter of the 200x100 picture and leave the upper-left quarter
		// untouched.
		BufferedImage result = marked(black, new MarkTextParam("MARK", 5, 5));
		assertTrue(changed(result, 100, 50, 200, 100, Color.BLACK));
		assertFalse(changed(result, 0, 0, 100, 50, Color.BLACK));
	}

	@Test
	public void imageMarkLandsInItsCoordinateSystem() throws Exception {
		BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 10, 10);
		g.dispose();
		BufferedImage black = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		// The first mark is passed as encoded PNG bytes and the others as a BufferedImage, so both
		// constructors are covered. With UP_LEFT, offsets 20 and 30 are the mark's top-left
		// corner: pixel (20,30) is red and (19,30), just left of it, stays black.
		BufferedImage upLeft = marked(black, new MarkImageParam(encode(red, "png"), 20, 30, CoordinateLocationEnum.UP_LEFT));
		assertEquals(Color.RED.getRGB(), upLeft.getRGB(20, 30));
		assertEquals(Color.BLACK.getRGB(), upLeft.getRGB(19, 30));
		assertEquals(Color.BLACK.getRGB(), upLeft.getRGB(99, 99));
		// CENTER with zero offsets centres the 10x10 mark on 100x100, so it covers 45 to 54 on
		// both axes, since (100 - 10) / 2 = 45. That makes (45,45) its first red pixel.
		BufferedImage center = marked(black, new MarkImageParam(red, 0, 0, CoordinateLocationEnum.CENTER));
		assertEquals(Color.RED.getRGB(), center.getRGB(45, 45));
		assertEquals(Color.BLACK.getRGB(), center.getRGB(0, 0));
		// In a corner location, zero offsets put the mark flush against that corner, so the corner
		// pixel is red and the opposite corner stays black.
		BufferedImage upRight = marked(black, new MarkImageParam(red, 0, 0, CoordinateLocationEnum.UP_RIGHT));
		assertEquals(Color.RED.getRGB(), upRight.getRGB(99, 0));
		assertEquals(Color.BLACK.getRGB(), upRight.getRGB(0, 99));
		BufferedImage downLeft = marked(black, new MarkImageParam(red, 0, 0, CoordinateLocationEnum.DOWN_LEFT));
		assertEquals(Color.RED.getRGB(), downLeft.getRGB(0, 99));
		assertEquals(Color.BLACK.getRGB(), downLeft.getRGB(99, 0));
		// Without a location the mark is expected in the lower-right corner.
		BufferedImage downRight = marked(black, new MarkImageParam(red, 0, 0));
		assertEquals(Color.RED.getRGB(), downRight.getRGB(99, 99));
		assertEquals(Color.BLACK.getRGB(), downRight.getRGB(0, 0));
	}

	@Test
	public void checkReportsSizeFormatOrFailure() throws Exception {
		byte[] png = encode(quarters(30, 20), "png");
		ImageResult ok = new ImageUtil().check(in(png));
		assertTrue(ok.isSuccess());
		assertEquals(30, ok.getWidth());
		assertEquals(20, ok.getHeight());
		// The second argument is a byte limit. One byte below the PNG's length gives
		// ERROR_SIZE_EXCEED, while exactly its length passes, so the limit is inclusive.
		assertEquals(ImageResult.ERROR_SIZE_EXCEED, new ImageUtil().check(in(png), png.length - 1).getErrorCode());
		assertTrue(new ImageUtil().check(in(png), png.length).isSuccess());
		// Sixty-four zero bytes match no signature and give ERROR_INVALID_FORMAT rather than an
		// exception.
		assertEquals(ImageResult.ERROR_INVALID_FORMAT, new ImageUtil().check(in(new byte[64])).getErrorCode());
	}

	@Test
	public void checkReadsAStreamThatArrivesInParts() throws Exception {
		byte[] png = encode(quarters(30, 20), "png");
		byte[] head = Arrays.copyOf(png, 40);
		byte[] tail = Arrays.copyOfRange(png, 40, png.length);
		// Split at byte 40, no single read of the SequenceInputStream spans both parts, so check
		// must keep reading to end of stream. The data it collects must equal the one-stream case,
		// and the size limit must count bytes across both parts.
		assertArrayEquals(new ImageUtil().check(in(png)).getData(), new ImageUtil().check(new SequenceInputStream(in(head), in(tail))).getData());
		assertEquals(ImageResult.ERROR_SIZE_EXCEED, new ImageUtil().check(new SequenceInputStream(in(head), in(tail)), png.length - 1).getErrorCode());
	}

	@Test
	public void formatIsDetectedBySignature() throws Exception {
		BufferedImage image = quarters(8, 8);
		// The same 8x8 picture in each encoding must be told apart from its bytes alone; getFormat
		// hands back the shared enum constant, hence assertSame.
		assertSame(ImageFormat.PNG, ImageFormatHelper.getFormat(in(encode(image, "png"))));
		assertSame(ImageFormat.GIF, ImageFormatHelper.getFormat(in(encode(image, "gif"))));
		assertSame(ImageFormat.TIFF, ImageFormatHelper.getFormat(in(encode(image, "tiff"))));
		assertTrue(ImageFormatHelper.isBMP(in(encode(image, "bmp"))));
		assertTrue(ImageFormatHelper.isGIF(in(encode(image, "gif"))));
		assertTrue(ImageFormatHelper.isPNG(in(encode(image, "png"))));
		assertTrue(ImageFormatHelper.isTIFF(in(encode(image, "tiff"))));
		assertFalse(ImageFormatHelper.isJPEG(in(encode(image, "png"))));
	}

	@Test
	public void loadingGivesEveryImageAsBufferedOrPlanar() throws Exception {
		byte[] png = encode(quarters(30, 20), "png");
		BufferedImage loaded = ImageLoadHelper.loadBufferedImage(in(png));
		// (29,19) is the far corner, inside the white quarter, and the loaded image must come back
		// as TYPE_INT_RGB.
		assertEquals(Color.WHITE.getRGB(), loaded.getRGB(29, 19));
		assertEquals(BufferedImage.TYPE_INT_RGB, loaded.getType());
		// A single-image PNG gives one frame from the plural loaders, and the planar loaders
		// report the same 30x20 size.
		assertEquals(1, ImageLoadHelper.loadBufferedImages(in(png), false).length);
		assertEquals(30, ImageLoadHelper.loadPlanarImage(in(png)).getWidth());
		assertEquals(20, ImageLoadHelper.loadPlanarImages(in(png), true)[0].getAsBufferedImage().getHeight());
		try {
			// Ten zero bytes are not an image, so the loader must throw ImageProcessingException
			// carrying a message.
			ImageLoadHelper.loadBufferedImage(in(new byte[10]));
			assertTrue(false);
		} catch (ImageProcessingException e) {
			assertNotEquals(null, e.getMessage());
		}
	}

	@Test
	public void divideMapsUploadedPathsToNodeHosts() {
		// An upload path on the generic image host moves to a numbered node host taken from its
		// i<n> segment, so i1 gives node 01. A .bmp upload goes to a different host, and addresses
		// on other hosts are returned unchanged.
		assertEquals("http://img01.taobaocdn.com/bao/uploaded/i1/768932338/T2_662YF7.jpg",
				ImageDomainUtils.divide("http://img.taobao.com/bao/uploaded/i1/768932338/T2_662YF7.jpg"));
		assertEquals("http://image.taobao.com/bao/uploaded/x.bmp", ImageDomainUtils.divide("http://img.taobao.com/bao/uploaded/x.bmp"));
		assertEquals("http://other.com/a.jpg", ImageDomainUtils.divide("http://other.com/a.jpg"));
		// The two-argument form joins a host and a relative path: i3 gives node 03, and a path
		// without an i<n> segment gets the unnumbered node. An empty path yields the host with a
		// slash, and a dotless host gives the bare node name.
		assertEquals("http://img03.taobaocdn.com/i3/T1.png", ImageDomainUtils.divide("www.taobao.com", "i3/T1.png"));
		assertEquals("http://img.taobaocdn.com/x/T1.png", ImageDomainUtils.divide("www.taobao.com", "x/T1.png"));
		assertEquals("http://www.taobao.com/", ImageDomainUtils.divide("www.taobao.com", ""));
		assertEquals("http://img01/i1/T1.png", ImageDomainUtils.divide("localhost", "i1/T1.png"));
	}
}
