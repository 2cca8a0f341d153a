// Stand-in for the closed UCCode library's SpecialEffects option: the three effect levels (低, 中, 高)
// in the order of CustomActivity's option array, for UCCode.init().
package com.exclusive.order.uc.code.select;

/**
 * 特效.
 */
public enum SpecialEffects {
    LOW, MEDIUM, HIGH
}
