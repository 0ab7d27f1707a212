package com.pririto.utils.util;

/**
 * Activity相关工具类
 */
public class ActivityUtil {

}
