// Stand-in for the closed UCCode library's Quality option: the seven quality levels (流畅, 均衡, 高清,
// HDR高清, 超高清, 极清①, 极清②) in the order of CustomActivity's option array, for UCCode.init().
package com.exclusive.order.uc.code.select;

/**
 * 画质.
 */
public enum Quality {
    SMOOTH, BALANCED, HD, HDR, ULTRA_HD, EXTREME_1, EXTREME_2
}
