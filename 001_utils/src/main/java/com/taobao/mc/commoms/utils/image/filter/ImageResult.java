/*
 * Carries the outcome of one filter run: image width, height, bit depth, colour mode, the image
 * bytes and the number of skipped bytes. It also holds a success flag and an error code with its
 * message. Filters fill it through the setters, and callers read it and may attach extra values
 * through put and get.
 */
package com.taobao.mc.commoms.utils.image.filter;

import java.util.HashMap;

/**
 * <b>ImageResult</b> 图片过滤结果信息
 * 存储了用于判定该图是否有效的信息
 * 
 */
public class ImageResult
{

	/**
	 * 处理成功
	 */
	public final static Integer SUCCESS = 100;
	/**
	 * 输入为空
	 */
	public final static Integer ERROR_NULL = 101;
	/**
	 * 不是有效的图像格式
	 */
	public final static Integer ERROR_INVALID_FORMAT = 102;
	/**
	 * 文件大小超过阈值
	 */
	public final static Integer ERROR_SIZE_EXCEED = 103;
	/**
	 * 数据流处理异常
	 */
	public final static Integer ERROR_DATA_EXCEPTION = 104;
	
	/**
	 * 扩展的map，外界使用便捷
	 */
	private HashMap<String,Object> extraMap;
	
	/**
	 * 错误信息码附带的提示信息的映射.
	 * 可以根据具体情况进一步扩充和完善
	 */
	private final static HashMap<Integer,String> errorMap = new HashMap<Integer, String>();
	/**
	 * Maps every error code except SUCCESS to its default message, which the one-argument
	 * setErrorCode uses.
	 */
	static
	{
		errorMap.put(ERROR_NULL, "输入流为空");
		errorMap.put(ERROR_INVALID_FORMAT, "图像格式非法");
		errorMap.put(ERROR_SIZE_EXCEED, "图像长度超过最大值");
		errorMap.put(ERROR_DATA_EXCEPTION, "处理文件流异常");
	}
	
	/**
	 * 颜色值
	 */
	private int colorMode;
	/**
	 * Bit值
	 */
	private int bit;
	/**
	 * 图像的宽度
	 */
	private int width;
	/**
	 * 图像的高度
	 */
	private int height;
	
	/**
	 * 是否处理成功
	 */
	private boolean success = false;
	/**
	 * 错误码
	 */
	private Integer errorCode;
	/**
	 * 错误信息
	 */
	private String errorInfo;
	/**
	 * 图像资源数据
	 */
	private byte[] data;
	/**
	 * 跳过的字节数
	 */
	private int skipLength;
	
	
	public int getBit()
	{
		return bit;
	}

	public void setBit(int bit)
	{
		this.bit = bit;
	}

	public String getErrorInfo()
	{
		return errorInfo;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public boolean isSuccess()
	{
		return success;
	}

	/**
	 * success starts false and does not depend on errorCode; setting an error code leaves it
	 * unchanged.
	 */
	public void setSuccess(boolean sucess)
	{
		this.success = sucess;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public Integer getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(Integer errorCode)
	{
		this.errorCode = errorCode;
		// The message comes from errorMap, so a code not in it, such as SUCCESS, leaves errorInfo
		// null.
		this.errorInfo = errorMap.get(errorCode);
	}
	
	public void setErrorCode(Integer errorCode,String info)
	{
		this.errorCode = errorCode;
		// Uses the caller's message instead of the default and stores it as given, even when null.
		this.errorInfo = info;
	}

	public void put(String key,Object value)
	{
		// Null keys or values are dropped silently. The map is created only on the first accepted
		// put, so get returns null until then.
		if((key == null ) || (value == null))
		{
			return;
		}
		if(extraMap == null)
		{
			extraMap = new HashMap<String, Object>();
		}
		extraMap.put(key, value);
	}
	
	public Object get(String key)
	{
		if((key == null ) || (extraMap == null))
		{
			return null;
		}
		return extraMap.get(key);
	}

	public int getSize()
	{
		// Gives 0 when no data was set, and otherwise the byte count of data.
		if(null != data)
		{
			return data.length;
		}
		return 0;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public int getSkipLength()
	{
		return skipLength;
	}

	public void setSkipLength(int skipLength)
	{
		this.skipLength = skipLength;
	}

	public void setColorMode(int colorMode)
	{
		this.colorMode = colorMode;
	}

	public int getColorMode()
	{
		return colorMode;
	}
}
