/*
 * Declares one generic method that maps a value to its key.
 */
package com.calranex.cordova.ui;

/**
 * 关键字接口
 */

public interface KeySort<K, V> {
    K getKey(V name);
}
