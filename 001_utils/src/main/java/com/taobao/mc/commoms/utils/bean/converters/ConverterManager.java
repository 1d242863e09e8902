/*
 * Keeps one converter per converter class in a static concurrent map shared by all threads.
 * Conversion looks the converter up by the class the caller names and casts its result, unchecked,
 * to the caller's type.
 */
package com.taobao.mc.commoms.utils.bean.converters;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 转换列映射,考虑到并发执行问题. 在Converter类中要尽量减轻成员变量
 *
 */
public class ConverterManager {

    private static final ConcurrentHashMap<Class, IConverter> map = new ConcurrentHashMap<Class, IConverter>();

    /**
     * 注册转换器, 目前假定每个转换器只有一个实例被注册
     *
     * @param converter
     * @return
     */
    public static boolean registerConverter(IConverter converter) {
        if (converter != null) {
            try {
                // putIfAbsent keeps the first registered instance of a class, so a later instance
                // of the same class is ignored but the call still returns true.
                map.putIfAbsent(converter.getClass(), converter);
                return true;
            } catch (NullPointerException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 取消注册某个转换器
     *
     * @param converter
     * @return
     */
    public static boolean unRegisterConverter(IConverter converter) {
        try {
            // Removal is keyed by class, so whatever instance of that class is registered gets
            // removed; the result is true only if one was present.
            return converter == null ? false : map.remove(converter.getClass()) == null ? false : true;
        } catch (NullPointerException e) {
            return false;
        }

    }

    /**
     * 转换
     *
     * @param clazz
     * @param source
     * @return
     */
    public static <R, S> R convert(Class<? extends IConverter> clazz, S source) {
        // Yields null when no converter of that class is registered.
        return map.get(clazz) == null ? null : (R) map.get(clazz).convert(source);
    }
}
