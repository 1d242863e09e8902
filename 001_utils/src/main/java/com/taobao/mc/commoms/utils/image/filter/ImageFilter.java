/*
 * Detects an image's format from its first 16 bytes and hands the bytes to the matching format
 * parser. At class load a static block scans this package, either on disk or inside the jar, and
 * keeps one instance of each direct subclass in a shared list. The getInstance methods ask each
 * registered filter in turn through isValidFormat and return the first one that accepts. The
 * process overloads turn a file or byte array into an in-memory stream and pass it, with its
 * length, to the subclass's abstract stream-based process; the file path and simpleProcess first
 * reject input above the shared maxLength. The protected read and byte2int/byte2long helpers give
 * subclasses fixed-width field decoding in big- or little-endian order.
 */
package com.taobao.mc.commoms.utils.image.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>ImageFilter</code>
 * 
 * 图像滤镜的抽象类
 * 
 */
public abstract class ImageFilter implements Serializable
{
	/**
	 * log
	 */
	private final static Logger log = LoggerFactory
			.getLogger(ImageFilter.class);
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -1817731777706019551L;
	/**
	 * 图像过滤器工厂类的实现集合
	 */
	private final static ArrayList<ImageFilter> filters = new ArrayList<ImageFilter>();
	/**
	 * 图像过滤器实现类的包名
	 */
	private final static String PACKAGE_NAME = ImageFilter.class.getPackage().getName();

	/**
	 * 禁止字符集
	 */
	private final static String[] FORBIDDEN_STRING = new String[]
	{ "script", "iframe", "http", "window.location", "document", "html" };
	/**
	 * 禁止字符校验的长度
	 */
	private final static int FORBIDDEN_CHECK_LENGTH = 1000;

	/**
	 * 计算模式:顺序
	 */
	public static final int CALCULATE_MODE_POSITIVE = 1;
	/**
	 * 计算模式:反序
	 */
	public static final int CALCULATE_MODE_NEGATIVE = -1;

	/**
	 * 图像文件的最大大小
	 */
	protected static int maxLength = 3072 * 1024;

	/**
	 * 分析图像范围-仅分析图像头信息
	 */
	public static final int MODE_HEAD_INFO = 1;
	/**
	 * 分析图像范围-分析数据信息
	 */
	public static final int MODE_ALL_DATA = 10;

	/**
	 * Description : 注册的名称
	 */
	private String name;

	/**
	 * Registry scan runs once at class load. Only direct subclasses of ImageFilter are
	 * instantiated, so a filter extending another filter is never registered. Each needs a public
	 * no-arg constructor. A failure here is logged and leaves the registry partly or wholly empty,
	 * so getInstance then returns null for every input.
	 */
	static
	{
		// 载入ImageFilter的所有实现类
		// 获得class的路径
		try
		{
			// The class's code source location decides how the scan runs: a path ending in '/' is
			// a classes directory, and anything else is opened as a jar file.
			ProtectionDomain pd = ImageFilter.class.getProtectionDomain();
			String location = pd.getCodeSource().getLocation().toURI().getPath();
			// 通过package的扫描
			if (location.endsWith("/"))
			{
				// 目录扫描
				File[] fs = new File(location + PACKAGE_NAME.replace('.', '/'))
						.listFiles();
				// listFiles returns null if the package directory is missing; the resulting
				// exception is logged by the outer catch and nothing is registered.
				for (int i = 0; i < fs.length; i++)
				{
					// Only the entries of the package directory itself are listed, so subpackages
					// are not scanned on this path.
					String name = fs[i].getName();
					if (name.endsWith(".class"))
					{
						// Example: JPEGFilter.class in this package becomes PACKAGE_NAME +
						// ".JPEGFilter".
						String className = PACKAGE_NAME + "."
								+ name.substring(0, name.lastIndexOf(".class"));
						// 载入class并实例化
						try
						{
							// Class.forName also runs the candidate's static initialiser. An
							// abstract class, or one without a public no-arg constructor, throws
							// from newInstance and is only logged.
							Class c = Class.forName(className);
							// 判断是否属于ImageFilter的实现类
							if (c.getSuperclass() == ImageFilter.class)
							{
								ImageFilter o = (ImageFilter) c.newInstance();
								// The registry keeps this single instance, and every matching
								// getInstance call returns this same object.
								filters.add(o);
								log.warn("载入图像滤镜类 : " + className);
							}
						}
						catch (Exception e)
						{
							log.error(e.getMessage());
						}
					}
				}
			}
			else
			{
				try
				{
					//jar包的扫描
					JarFile jf = new JarFile(location);
					Enumeration<JarEntry> jes = jf.entries();
					while (jes.hasMoreElements())
					{
						// Jar entry names use '/' separators; they are turned into a dotted class
						// name below.
						String name = jes.nextElement().getName();
						if (name.startsWith("/"))
						{
							name = name.substring(1);
						}
						if (name.endsWith(".class"))
						{
							name = name.substring(0, name.lastIndexOf(".class"));
							String className = name.replace("/", ".");
							// This is a plain prefix test, so unlike the directory branch it also
							// accepts classes from subpackages of PACKAGE_NAME.
							if (className.startsWith(PACKAGE_NAME))
							{
								try
								{
									Class c = Class.forName(className);
									// 判断是否属于ImageFilter的实现类
									if (c.getSuperclass() == ImageFilter.class)
									{
										ImageFilter o = (ImageFilter) c
												.newInstance();
										filters.add(o);
										log.warn("载入图像滤镜类 : " + className);
									}
								}
								catch (Exception e)
								{
									log.error(e.getMessage());
								}
							}
						}
					}
					jf.close();
				}
				catch (Exception e)
				{
					log.error(e.getMessage());
				}
			}
		}
		catch (Exception e)
		{
			// Catches failures of the location lookup, such as a missing code source or a bad URI,
			// and of the directory listing.
			log.error("ImageFilter registry scan error:", e);
		}
	}

	/**
	 * 设置过滤文件的大小.
	 * 
	 * @param length
	 *            以字节为单位
	 */
	public static void setMaxLength(int length)
	{
		// The field is static, so this changes the limit for every filter instance at once.
		// process(String,int) and simpleProcess read it through getMaxLength. The default is 3072
		// * 1024 = 3,145,728 bytes.
		maxLength = length;
	}

	/**
	 * 获得过滤文件的大小.
	 * 
	 * @return 过滤的文件大小
	 */
	public int getMaxLength()
	{
		return maxLength;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Reads up to length bytes into dest, starting at destOffset, and returns how many arrived;
	 * the count is below length only when the stream ended first. Returns -1 without reading when
	 * the range does not fit. Example: with a 10-byte dest and offset 4, length 6 fits and length
	 * 7 gives -1.
	 */
	protected int writeBuffer(InputStream fis, int length, byte[] dest,
			int destOffset) throws IOException
	{
		if (length > dest.length - destOffset)
		{
			return -1;
		}
		int read = 0;
		int all = 0;

		// InputStream.read may return fewer bytes than asked, so the loop keeps reading until
		// length is reached or the stream ends.
		while ((read = fis.read(dest, destOffset + all, length - all)) != -1)
		{
			all += read;
			if (all == length)
			{
				break;
			}
		}
		return all;
	}

	/**
	 * 从输入流中读取相应位的位长度，并转换为整数.
	 * 
	 * @param fis
	 *            /文件输入流
	 * @param length
	 *            /读取的位长
	 * @return 相应的整数
	 * @throws IOException
	 */
	protected int readInt(InputStream fis, int length) throws IOException
	{
		// The default mode is CALCULATE_MODE_POSITIVE, in which the first byte read is the most
		// significant.
		return readInt(fis, length, CALCULATE_MODE_POSITIVE);
	}

	/**
	 * 从输入流中读取相应位的位长度，并转换为整数.
	 * 
	 * @param fis
	 *            /文件输入流
	 * @param length
	 *            /读取的位长
	 * @param calculateMode
	 *            /计算模式
	 * @return 相应的整数
	 * @throws IOException
	 */
	protected int readInt(InputStream fis, int length, int calculateMode)
			throws IOException
	{
		// Only 1 to 4 bytes fit in an int.
		if ((length > 4) || (length < 1))
		{ // 长度大于4位的值或者为负数都没有意义，直接过滤掉
			return -1;
		}
		byte[] bs = new byte[length];
		int read = 0;
		int all = 0;
		while ((read = fis.read(bs, all, length - all)) != -1)
		{
			all += read;
			if (all == length)
			{
				break;
			}
		}
		// read holds the last read's result. It is -1 when the stream ended before length bytes
		// were collected, so a short field yields -1 instead of a partial value.
		if (read > 0)
		{
			return byte2int(bs, 0, all, calculateMode);
		}
		return -1;
	}

	/**
	 * 从输入流中读取相应位的位长度，并转换为长整数.
	 * 
	 * @param fis
	 *            /文件输入流
	 * @param length
	 *            /读取的位长
	 * @return 相应的整数
	 * @throws IOException
	 */
	protected long readLong(InputStream fis, int length) throws IOException
	{
		return readLong(fis, length, CALCULATE_MODE_POSITIVE);
	}

	/**
	 * 从输入流中读取相应位的位长度，并转换为长整数.
	 * 
	 * @param fis
	 *            /文件输入流
	 * @param length
	 *            /读取的位长
	 * @param calculateMode
	 *            /计算模式
	 * @return 相应的整数
	 * @throws IOException
	 */
	protected long readLong(InputStream fis, int length, int calculateMode)
			throws IOException
	{
		// Up to 8 bytes fit in a long. Out-of-range lengths and short reads give -1, as in
		// readInt.
		if ((length > 8) || (length < 1))
		{ // 长度大于8位的值或者为负数都没有意义，直接过滤掉
			return -1;
		}
		byte[] bs = new byte[length];
		int read = 0;
		int all = 0;
		while ((read = fis.read(bs, all, length - all)) != -1)
		{
			all += read;
			if (all == length)
			{
				break;
			}
		}
		if (read > 0)
		{
			return byte2long(bs, 0, all, calculateMode);
		}
		return -1;
	}

	protected int byte2int(byte[] bs, int offset, int length)
	{
		return byte2int(bs, offset, length, CALCULATE_MODE_POSITIVE);
	}

	/**
	 * Assembles the value from length bytes at offset. With bytes {0x01, 0x02}, POSITIVE gives
	 * 0x0102 = 258 (big-endian) and NEGATIVE gives 0x0201 = 513 (little-endian). Any mode other
	 * than CALCULATE_MODE_NEGATIVE is treated as POSITIVE. Masking each byte with 0xff stops its
	 * sign from spreading into the higher bits.
	 */
	protected int byte2int(byte[] bs, int offset, int length, int calculateMode)
	{
		int result = 0;
		for (int i = 0; i < length; i++)
		{
			if (calculateMode == CALCULATE_MODE_NEGATIVE)
			{
				// 按照字节1＝低八位（可能是一个十进制数的个位或者是十位）的顺序
				result += (0xff & bs[offset + i]) << (8 * i);
			}
			else
			{
				// 默认为 字节1 = 高八位（可能是一个字符串或者是十六进制数的最高位）
				result += (0xff & bs[offset + length - i - 1]) << (8 * i);
			}
		}
		return result;
	}

	protected long byte2long(byte[] bs, int offset, int length)
	{
		return byte2long(bs, offset, length, CALCULATE_MODE_POSITIVE);
	}

	/**
	 * Uses the same byte order as byte2int. The 0xffL mask makes each shift happen in long
	 * arithmetic, so the 32- to 56-bit shifts for bytes 5 to 8 are not cut down to int.
	 */
	protected long byte2long(byte[] bs, int offset, int length, int calculateMode)
	{
		long result = 0;
		for (int i = 0; i < length; i++)
		{
			if (calculateMode == CALCULATE_MODE_NEGATIVE)
			{
				result += (0xffL & bs[offset + i]) << (8 * i);
			}
			else
			{
				result += (0xffL & bs[offset + length - i - 1]) << (8 * i);
			}
		}
		return result;
	}

	/**
	 * 从输入流中读取指定长度的Byte数据
	 * 
	 * @param fis
	 *            /文件输入流
	 * @param length
	 *            /指定长度
	 * @return 读取的字节数据
	 * @throws IOException
	 */
	protected byte[] readBytes(InputStream fis, int length) throws IOException
	{
		// Returns exactly length bytes, or a shorter and possibly empty array when the stream ends
		// first. Callers can detect truncation by the returned length.
		byte[] bs = new byte[length];
		int read = 0;
		int all = 0;
		while ((read = fis.read(bs, all, length - all)) != -1)
		{
			all += read;
			if (all == length)
			{
				break;
			}
		}
		if (all == length)
		{
			return bs;
		}
		else
		{
			byte[] nbs = new byte[all]; // 重新复制一次，防止过多的分配占用内存
			if (all > 0)
			{
				System.arraycopy(bs, 0, nbs, 0, nbs.length);
			}
			return nbs;
		}
	}

	/**
	 * Makes a single InputStream.skip call and ignores its result, so fewer than length bytes may
	 * be skipped.
	 */
	protected void skip(InputStream is, int length) throws IOException
	{
		is.skip(length);
	}

	/**
	 * 从输入流中读取指定长度的String数据
	 * 
	 * @param fis
	 *            /文件输入流
	 * @param length
	 *            /指定长度
	 * @return 读取的字符串
	 * @throws IOException
	 */
	protected String readString(InputStream fis, int length) throws IOException
	{
		// Decodes with the platform default charset, and a short read gives a shorter string.
		return new String(readBytes(fis, length));
	}

	/**
	 * 获得与文件相对应的Filter类;
	 * 
	 * @param fis
	 *            /文件输入流
	 * @return ImageFilter类
	 */
	public static ImageFilter getInstance(FileInputStream fis)
	{
		// Reads at most the first 16 bytes, then closes the stream in finally, so the caller
		// cannot reuse it. If the stream holds fewer than 16 bytes, the remaining head bytes stay
		// zero. Any read error returns null.
		if (fis == null)
		{
			return null;
		}
		try
		{ // 读取文件的头部信息
			byte[] head = new byte[16];
			int all = 0;
			int r = 0;
			while ((r = fis.read(head, all, head.length - all)) > 0)
			{
				all += r;
				if (all == head.length)
				{
					break;
				}
			}
			return getInstance(head);
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (Exception e1)
			{
			}
		}
		return null;
	}
	/**
	 * 通过byte[]数据获得Filter.
	 * @param data
	 * @return
	 */
	public static ImageFilter getInstanceByAllData(byte[] data)
	{
		// Arrays shorter than 16 bytes return null without consulting any filter, and only the
		// first 16 bytes are passed on.
		if ((null != data) && (data.length >= 16))
		{
			byte[] b = new byte[16];
			for(int i = 0 ;i< 16;i++)
			{
				b[i] = data[i];
			}
			return getInstance(b);
		}
		return null;
	}

	/**
	 * 通过byte[]数据获得Filter.
	 * @param head
	 * @return
	 */
	public static ImageFilter getInstance(byte[] head)
	{
		// Filters are tried in registry order, which is the directory listing or jar entry order,
		// and the first whose isValidFormat accepts the head wins. The result is null if none
		// accepts or the registry is empty.
		for (int i = 0; i < filters.size(); i++)
		{
			if (filters.get(i).isValidFormat(head))
			{
				return filters.get(i);
			}
		}
		return null;
	}

	/**
	 * 过滤的处理接口
	 * 
	 * @param is
	 *            数据流
	 * @param analyseMode
	 *            分析模式
	 * @param imageLength
	 *            图像长度
	 * @return 图像结果实体
	 */
	public abstract ImageResult process(InputStream is, int analyseMode,
			int imageLength);

	/**
	 * 检查文件流的头是否是正确的
	 * 
	 * @return
	 */
	public abstract boolean isValidFormat(byte[] head);

	// //////////==================以下针对外部扩展的，简单的接口方法

	public ImageResult process(String filename, int mode)
	{
		// Returns null when the file does not exist or when reading or processing throws.
		// available() on a freshly opened FileInputStream estimates the file length, so a file
		// over maxLength gets an ERROR_SIZE_EXCEED result before any data is read.
		FileInputStream fis = null;
		try
		{
			File f = new File(filename);
			if (!f.exists())
			{
				return null;
			}
			fis = new FileInputStream(f);
			ImageResult result = null;
			if ((fis.available() > getMaxLength()))
			{
				result = new ImageResult();
				result.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
				return result;
			}
			byte[] data = InputStreamToByte(fis);
			// setName changes this instance, which may be the shared registry object returned by
			// getInstance.
			setName(filename);
			return process(data, mode);

		}
		catch (Exception e)
		{
			log.error("ImageFilter check Image Error:", e);
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{

			}
		}
		return null;
	}

	/**
	 * 处理byte[]格式的图像数据
	 * 
	 * @param data
	 * @return
	 */
	public ImageResult process(byte[] data, int mode)
	{
		ByteArrayInputStream fis = null;
		try
		{
			fis = new ByteArrayInputStream(data);
			// Passes the whole array length as imageLength, and no size check is made on this
			// path. A null array makes the stream constructor throw; the exception is logged and
			// the method returns null.
			return process(fis, mode, fis.available());

		}
		catch (Exception e)
		{
			log.error("ImageFilter check Image Error:", e);
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{

			}
		}
		return null;
	}

	/**
	 * 获取Img细节 此方法不会抛出exception,出错时返回null
	 * 
	 * @param data
	 * @return
	 */
	public ImageResult getImgDetail(byte[] data)
	{
		ByteArrayInputStream fis = null;
		try
		{
			fis = new ByteArrayInputStream(data);
			// Works like process(data, MODE_HEAD_INFO): only the header is analysed, and errors
			// are logged and turned into null.
			return process(fis, MODE_HEAD_INFO, fis.available());
		}
		catch (Exception e)
		{
			log.error("ImageFilter check Image Error:", e);
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{

			}
		}
		return null;
	}

	/**
	 * 简单处理
	 * 
	 * @param data
	 * @return
	 */
	public ImageResult simpleProcess(byte[] data)
	{
		// Null or empty input, and input longer than maxLength, return an ImageResult carrying the
		// matching error code without reaching process.
		ImageResult ir = new ImageResult();
		if ((null == data) || (0 == data.length))
		{
			ir.setErrorCode(ImageResult.ERROR_NULL);
			return ir;
		}

		try
		{
			if (data.length > getMaxLength())
			{
				ir.setErrorCode(ImageResult.ERROR_SIZE_EXCEED);
				return ir;
			}

			// A null from process replaces ir, so this method can return null despite the initial
			// ImageResult.
			ir = process(data, MODE_HEAD_INFO);
		}
		catch (Exception e)
		{
			ir.setErrorCode(ImageResult.ERROR_DATA_EXCEPTION);
		}

		return ir;
	}

	/**
	 * 针对低质的标签，通过检查危险标记字符的方法简单检测是否存在脚本
	 * <p>
	 * (检查末尾FORBIDDEN_CHECK_LENGTH字符)
	 * </p>
	 * 
	 * @return
	 */
	private boolean checkHtml(byte[] data)
	{
		// Returns true only when the checked text contains none of FORBIDDEN_STRING after
		// lowercasing, and returns false for null or empty data. For 5000 bytes the window is
		// bytes 4000 to 4999; shorter input is checked from its start. Decoding uses the platform
		// charset.
		if ((null == data) || (data.length == 0))
		{
			return false;
		}

		String checkStr = null;
		if (data.length > FORBIDDEN_CHECK_LENGTH)
		{
			checkStr = new String(data, data.length - FORBIDDEN_CHECK_LENGTH,
					FORBIDDEN_CHECK_LENGTH);
		}
		else
		{
			checkStr = new String(data, 0, data.length - 1);
		}

		for (int i = 0; i < FORBIDDEN_STRING.length; i++)
		{
			if (checkStr.toLowerCase().indexOf(FORBIDDEN_STRING[i]) != -1)
			{
				return false;
			}
		}

		return true;
	}

	public static byte[] InputStreamToByte(InputStream is) throws IOException
	{
		// With limit Integer.MAX_VALUE the loop reads until the stream ends.
		return InputStreamToByte(is, Integer.MAX_VALUE);
	}

	/**
	 * 读取流直至结束, 但至多读取limit + 1个字节, 结果长于limit即表示流超过limit.
	 */
	public static byte[] InputStreamToByte(InputStream is, int limit) throws IOException
	{
		// A null stream gives null, not an empty array.
		if (is == null)
		{
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read = 0;
		// limit + 1L is computed as a long so that limit = Integer.MAX_VALUE does not overflow.
		// Example: with limit 10 and a 50-byte stream, each read asks for min(8192, 11 - size)
		// bytes, and reading stops once 11 bytes are held, so a result length of 11 > 10 signals
		// the overflow.
		while (out.size() <= limit
				&& (read = is.read(buffer, 0, (int) Math.min(buffer.length, limit + 1L - out.size()))) != -1)
		{
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	/**
	 * Command-line batch check. It classifies every regular file in a fixed directory by detected
	 * format and runs a full-data analysis on each. It logs width, height and length for successes
	 * and copies failures into a numbered file with the format's extension. Finally it prints
	 * per-format counts and the elapsed seconds.
	 */
	public static void main(String[] args)
	{
		PrintWriter pw = null;
		PrintWriter pwError = null;
		try
		{
			pw = new PrintWriter(new FileWriter("d:\\pic\\log_"
					+ System.currentTimeMillis() + ".txt"), true);
			pwError = new PrintWriter(new FileWriter("d:\\pic\\error_"
					+ System.currentTimeMillis() + ".txt"), true);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		String base = "D:\\pic\\home\\admin\\tadget\\temp\\";
		File[] fs = new File(base).listFiles();
		int jc = 0;
		int gc = 0;
		int pc = 0;
		int bc = 0;
		int errors = 0;
		int ec = 0;
		long st = System.currentTimeMillis();
		for (int i = 0; i < fs.length; i++)
		{
			if (!fs[i].isFile())
			{
				continue;
			}
			try
			{
				FileInputStream fis = new FileInputStream(fs[i]
						.getAbsolutePath());
				// getInstance closes fis, so process below reopens the file by its path.
				ImageFilter headInfo = getInstance(fis);
				if (headInfo != null)
				{
					if (headInfo instanceof JPEGFilter)
					{
						jc++;
					}
					else if (headInfo instanceof GIFFilter)
					{
						gc++;
					}
					else if (headInfo instanceof PNGFilter)
					{
						pc++;
					}

					else if (headInfo instanceof BMPFilter)
					{
						bc++;
					}
					else
					{
						System.err.println("INVALID : " + fs[i].getAbsolutePath());
						errors++;
					}
					if (headInfo != null)
					{

						ImageResult ir = headInfo.process(fs[i]
								.getAbsolutePath(), ImageFilter.MODE_ALL_DATA);
						String dir = base + "\\"
								+ headInfo.getClass().getName();
						if (ir != null)
						{
							// A failed result is copied byte for byte to a numbered error file,
							// and the continue skips the success log line.
							if (!ir.isSuccess())
							{
								String ef = null;
								if (headInfo instanceof JPEGFilter)
								{
									ef = "e:\\temp\\error\\" + (ec++) + ".jpg";
								}
								if (headInfo instanceof GIFFilter)
								{
									ef = "e:\\temp\\error\\" + (ec++) + ".gif";
								}
								if (headInfo instanceof PNGFilter)
								{
									ef = "e:\\temp\\error\\" + (ec++) + ".png";
								}
								if (headInfo instanceof BMPFilter)
								{
									ef = "e:\\temp\\error\\" + (ec++) + ".bmp";
								}
								FileOutputStream fos = new FileOutputStream(ef);
								FileInputStream fr = new FileInputStream(fs[i]
										.getAbsoluteFile());
								// The buffer is sized from available(), which here is the file's
								// length.
								byte[] b = new byte[fr.available()];
								int read = 0;
								int all = 0;
								while ((read = fr.read(b, all, b.length - all)) != -1)
								{
									all += read;
									if (all == b.length)
									{
										break;
									}
								}
								fr.close();
								fos.write(b);
								fos.flush();
								fos.close();
								continue;
							}
							pw.println(fs[i].getName() + " : Width = "
									+ ir.getWidth() + ",Height = "
									+ ir.getHeight() + ",Length = "
									+ ir.getData().length + "/"
									+ fs[i].length());
						}
						else
						{
							// A null result means the filter could not process the file at all, so
							// a copy command line is logged for it.
							pwError.println("copy " + fs[i].getAbsolutePath()
									+ " e:\\temp\\invalid");
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Integer division reports the elapsed time in whole seconds.
		System.err.println("错误文件为 : " + errors + "有效文件约为  : " + "(JPG: " + jc + ")"
				+ "(GIF: " + gc + ")" + "(PNG: " + pc + ")" + "(BMP: " + bc
				+ ") , 总时间(秒) : " + (System.currentTimeMillis() - st)
				/ 1000);
	}
}
