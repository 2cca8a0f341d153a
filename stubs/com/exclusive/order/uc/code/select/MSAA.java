// Stand-in for the closed UCCode library's MSAA option: off and on (关闭, 开启), with nested enums
// for the anti-aliasing type, sample multiple and total, each in the order of CustomActivity's
// option array, for UCCode.init().
package com.exclusive.order.uc.code.select;

/**
 * 抗锯齿; Type, Multiple and Total apply only while it is ON.
 */
public enum MSAA {
    OFF, ON;

    /**
     * 关闭, FXAA, TAA, MSAA.
     */
    public enum Type {
        OFF, FXAA, TAA, MSAA
    }

    /**
     * x1, x2, x4.
     */
    public enum Multiple {
        X1, X2, X4
    }

    /**
     * 0 to 4.
     */
    public enum Total {
        LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4
    }
}
