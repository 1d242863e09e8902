package com.taobao.mc.commoms.utils.bean.converters;

/**
 * M 类型转换到T类型
 *
 */
public interface IConverter<T, M> {

	/**
	 * 转化
	 * 
	 * @param m
	 *            target
	 * @return
	 */
	T convert(M m);
}
