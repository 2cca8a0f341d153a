// Stand-in for the closed UCCode library's Style option: the five picture styles (经典, 鲜艳, 写实, 柔和,
// 电影) in the order of CustomActivity's option array, for UCCode.init().
package com.exclusive.order.uc.code.select;

/**
 * 画风.
 */
public enum Style {
    CLASSIC, VIVID, REALISTIC, SOFT, MOVIE
}
