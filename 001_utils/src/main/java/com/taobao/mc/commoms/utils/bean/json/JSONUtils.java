/*
 * Converts between JSON text and objects through one shared static Jackson ObjectMapper. Blank
 * text or a null class gives null, a null object gives an empty string, and parse or write errors
 * propagate to the caller.
 */
package com.taobao.mc.commoms.utils.bean.json;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON工具类
 * 
 */
public class JSONUtils {

    private static final ObjectMapper mapper = new ObjectMapper();

    public static <T> T jsonToObject(String json, Class<T> clazz) throws Exception {
        if (StringUtils.isBlank(json) || null == clazz) {
            return null;
        }
        return mapper.readValue(json, clazz);
    }

    public static String objectToJson(Object obj) throws Exception {
        if (null == obj) {
            return "";
        }
        return mapper.writeValueAsString(obj);
    }
}
