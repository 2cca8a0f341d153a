// Stand-in for the closed UCCode library's Shadow option: off and on (关闭, 开启) in the order of
// CustomActivity's option array, for UCCode.init().
package com.exclusive.order.uc.code.select;

/**
 * 阴影.
 */
public enum Shadow {
    OFF, ON
}
