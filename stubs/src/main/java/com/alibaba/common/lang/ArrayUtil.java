/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.common.lang 库, 只含本项目调用的成员.
 */
package com.alibaba.common.lang;

public class ArrayUtil {

    /**
     * null 或长度为 0 的数组为空
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
