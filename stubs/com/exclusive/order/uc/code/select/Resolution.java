// Stand-in for the closed UCCode library's Resolution option: the six resolutions (480P, 720P,
// 1080P, 2K(1440P), 4K(2160P), 伪2K(1.48)) in the order of CustomActivity's option array, for
// UCCode.init().
package com.exclusive.order.uc.code.select;

/**
 * 画面分辨率; CustomActivity's "默认" (index 0) sets none, so index i is values()[i - 1].
 */
public enum Resolution {
    P480, P720, P1080, P1440, P2160, FAKE_2K
}
