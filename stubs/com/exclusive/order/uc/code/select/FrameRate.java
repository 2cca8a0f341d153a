// Stand-in for the closed UCCode library's FrameRate option: the seven frame-rate levels (低, 中, 高,
// 超高, 极限, 90FPS, 120FPS) in the order of CustomActivity's option array, for UCCode.init().
package com.exclusive.order.uc.code.select;

/**
 * 帧率.
 */
public enum FrameRate {
    LOW, MEDIUM, HIGH, ULTRA, EXTREME, FPS90, FPS120
}
