/*
 * Each check returns whether its condition holds and, on failure, hands the offending value or
 * values to an optional callback, so a caller inside a loop can react and break without an
 * exception being thrown; every overload without a callback delegates with a null callback.
 */
package com.taobao.mc.commoms.utils.bean.validate;

import com.alibaba.common.lang.ArrayUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 断言:模仿JUnit中断言util来编写,核心目的是提供预期验证失败后的callBack方法实现,主要考虑到在循环里面要做中断处理. 重复代码和指责需要分离
 * 
 */
public class Assert {

    /**
     * Fails when ArrayUtil.isEmpty reports the varargs array empty, as in a call with no values; a
     * lone AssertFailCallBack argument binds here as the callback, not as a value to check.
     */
    public static boolean assertArrayNotEmpty(AssertFailCallBack callBack, Object... objs) {
        boolean res = true;

        if (ArrayUtil.isEmpty(objs)) {
            res = false;
            if (null != callBack) {
                callBack.handle(objs);
            }
        }

        return res;
    }

    public static boolean assertArrayNotEmpty(Object... objs) {

        return assertArrayNotEmpty(null, objs);
    }

    public static boolean assertNotBlank(AssertFailCallBack callBack, String strObj) {
        boolean res = true;

        if (StringUtils.isBlank(strObj)) {
            res = false;
            if (null != callBack) {
                callBack.handle(strObj);
            }
        }

        return res;
    }

    public static boolean assertNotBlank(String strObj) {
        return assertNotBlank(null, strObj);
    }

    public static boolean assertNotNull(AssertFailCallBack callBack, Object obj) {
        boolean res = true;

        if (obj == null) {
            res = false;
            if (null != callBack) {
                callBack.handle(obj);
            }
        }

        return res;
    }

    public static boolean assertNotNull(Object obj) {
        return assertNotNull(null, obj);
    }

    public static boolean assertArrayItemNotNull(AssertFailCallBack callBack, Object... objs) {
        // A null array fails without calling the callback; otherwise the callback runs once per
        // null item, each time with the whole array, so [a, null, null] triggers it twice and
        // returns false.
        if (assertNotNull(null, objs)) {
            boolean res = true;
            for (Object obj : objs) {
                if (obj == null) {
                    res = false;
                    if (null != callBack) {
                        callBack.handle(objs);
                    }
                }
            }
            return res;
        } else {
            return false;
        }
    }

    public static boolean assertArrayItemNotNull(Object... objs) {
        return assertArrayItemNotNull(null, objs);
    }

    public static boolean assertEquals(AssertFailCallBack callBack, Object obj1, Object obj2) {
        boolean res = true;
        // Two nulls count as equal; a single null is unequal without calling equals, which is only
        // ever invoked on obj1.
        if (obj1 == null && obj2 == null) {
            res = true;
        } else if (obj1 == null || obj2 == null) {
            res = false;
        } else {
            res = obj1.equals(obj2);
        }

        if (!res && null != callBack) {
            callBack.handle(obj1, obj2);
        }

        return res;
    }

    public static boolean assertEquals(Object obj1, Object obj2) {
        return assertEquals(null, obj1, obj2);
    }

    public static boolean assertTrue(AssertFailCallBack callBack, Boolean expression) {
        boolean res = true;
        // A null Boolean counts as false, so it fails and is passed to the callback.
        if (expression == null || !expression) {
            res = false;
        }

        if (!res && null != callBack) {
            callBack.handle(expression);
        }

        return res;
    }

    public static boolean assertTrue(Boolean expression) {
        return assertTrue(null, expression);
    }
}
