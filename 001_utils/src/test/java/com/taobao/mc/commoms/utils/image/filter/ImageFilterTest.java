/*
 * Tests the filters that recognise image bytes and read their width and height. Each of four
 * formats is drawn once with ImageIO, and the filter chosen by signature is checked against its
 * class. Every processing mode, from bytes, a stream or a path, must then report 30x20. Other
 * tests cover rejection of unknown, short, empty, missing or oversized input, skipping of GIF
 * comment blocks, and finding the filters when their classes sit in a folder whose path holds a
 * space.
 */
package com.taobao.mc.commoms.utils.image.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class ImageFilterTest {

	/**
	 * The limit is shared by every filter user (ImageUtil.check sets it too).
	 */
	@Before
	public void allowAMegabyte() {
		// One megabyte is far above the test images. The rejection test lowers the limit, and
		// without this reset a later test would run under that lowered value.
		ImageFilter.setMaxLength(1024 * 1024);
	}

	private static byte[] draw(String format) throws Exception {
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillOval(2, 2, 20, 14);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(image, format, out));
		return out.toByteArray();
	}

	private static void assertSize(String format, ImageResult result) {
		assertTrue(format, result.isSuccess());
		assertEquals(format, 30, result.getWidth());
		assertEquals(format, 20, result.getHeight());
	}

	@Test
	public void eachFilterReadsItsOwnFormat() throws Exception {
		String[] formats = { "jpeg", "png", "gif", "bmp" };
		Class<?>[] filters = { JPEGFilter.class, PNGFilter.class, GIFFilter.class, BMPFilter.class };
		for (int i = 0; i < formats.length; i++) {
			byte[] data = draw(formats[i]);
			ImageFilter filter = ImageFilter.getInstanceByAllData(data);
			assertSame(formats[i], filters[i], filter.getClass());
			// Only the first 16 bytes are enough to pick the filter, and assertSame shows that
			// both lookups return one shared instance per format.
			assertSame(filter, ImageFilter.getInstance(java.util.Arrays.copyOf(data, 16)));

			assertSize(formats[i], filter.process(data, ImageFilter.MODE_HEAD_INFO));
			assertSize(formats[i], filter.getImgDetail(data));
			assertSize(formats[i], filter.simpleProcess(data));
			// MODE_ALL_DATA also returns the image bytes, which must still decode with ImageIO.
			ImageResult all = filter.process(data, ImageFilter.MODE_ALL_DATA);
			assertSize(formats[i], all);
			assertEquals(formats[i], 30, ImageIO.read(new ByteArrayInputStream(all.getData())).getWidth());

			File file = File.createTempFile("filter", "." + formats[i]);
			Files.write(file.toPath(), data);
			// The same filter must be found from a file stream, and process must also accept the
			// file's path.
			assertSame(filter, ImageFilter.getInstance(new FileInputStream(file)));
			assertSize(formats[i], filter.process(file.getPath(), ImageFilter.MODE_ALL_DATA));
		}
	}

	@Test
	public void unknownShortEmptyOrOversizedDataIsRejected() throws Exception {
		// Text has no signature and two bytes are too short to match, so both lookups give null
		// rather than a filter.
		assertNull(ImageFilter.getInstanceByAllData("not an image at all".getBytes()));
		assertNull(ImageFilter.getInstanceByAllData(new byte[] { (byte) 0xFF, (byte) 0xD8 }));
		byte[] png = draw("png");
		ImageFilter filter = ImageFilter.getInstanceByAllData(png);
		assertEquals(ImageResult.ERROR_NULL, filter.simpleProcess(new byte[0]).getErrorCode());
		// A path to a missing file gives null, not an error result.
		assertNull(filter.process("/no/such/file.png", ImageFilter.MODE_ALL_DATA));
		// A limit one byte below the PNG's size turns the same data into ERROR_SIZE_EXCEED; the
		// @Before method restores it for the next test.
		ImageFilter.setMaxLength(png.length - 1);
		assertEquals(ImageResult.ERROR_SIZE_EXCEED, filter.simpleProcess(png).getErrorCode());
	}

	@Test
	public void gifCommentOfSeveralSubBlocksIsSkipped() throws Exception {
		byte[] gif = draw("gif");
		// A GIF comment extension with data sub-blocks of 3, 2 and 1 bytes, closed by a
		// zero-length block. It overwrites the GIF's last byte, the trailer, and a new trailer is
		// written at the end, so the stream stays well-formed. The filtered data must equal the
		// original, which shows the whole extension is dropped, not just its first sub-block.
		byte[] comment = { 0x21, (byte) 0xFE, 3, 'a', 'b', 'c', 2, 'd', 'e', 1, ',', 0 };
		byte[] commented = Arrays.copyOf(gif, gif.length + comment.length);
		System.arraycopy(comment, 0, commented, gif.length - 1, comment.length);
		commented[commented.length - 1] = 0x3B;
		assertArrayEquals(gif, new GIFFilter().process(commented, ImageFilter.MODE_ALL_DATA).getData());
	}

	@Test
	public void filtersAreFoundInAFolderWhoseNameHasASpace() throws Exception {
		// The temporary folder's name holds a space, so its URL path is percent-encoded. The
		// compiled filter package is copied there and loaded through a URLClassLoader with a null
		// parent, and the PNG filter must still be found. The logging library's location is added
		// because the null parent hides the test class path. The result is compared by class name,
		// since the loaded classes differ from the test's own.
		File folder = Files.createTempDirectory("image filters").toFile();
		String pkg = ImageFilter.class.getPackage().getName().replace('.', '/');
		File target = new File(folder, pkg);
		target.mkdirs();
		File source = new File(ImageFilter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		for (File file : new File(source, pkg).listFiles()) {
			Files.copy(file.toPath(), new File(target, file.getName()).toPath());
		}
		URL logging = LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader loader = new URLClassLoader(new URL[] { folder.toURI().toURL(), logging }, null);
		Object filter = loader.loadClass(ImageFilter.class.getName()).getMethod("getInstanceByAllData", byte[].class)
				.invoke(null, draw("png"));
		assertEquals(PNGFilter.class.getName(), filter.getClass().getName());
	}
}
