/*
 * Callback type that Assert invokes with the values that failed.
 */
package com.taobao.mc.commoms.utils.bean.validate;

import com.taobao.mc.commoms.utils.model.Callback;

public interface AssertFailCallBack<T> extends Callback<T> {
}
