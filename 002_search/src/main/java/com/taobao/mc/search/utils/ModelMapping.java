/*
 * Declares an empty public class with no fields or methods.
 */
package com.taobao.mc.search.utils;

public class ModelMapping {

}
