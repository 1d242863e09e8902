package com.taobao.mc.search.service.helper;

import java.util.Collection;
import java.util.Map;

/**
 * Merges stored field data into an existing model during FileIndexService.append.
 */
public interface AppendHelper<T> {

	/**
	 * @param model 待追加属性的对象
	 * @param data 存储的数据
	 * @return 追加后对象
	 */
	public T append(T model, Map<String,Collection<Object>> data);
	
	
}
