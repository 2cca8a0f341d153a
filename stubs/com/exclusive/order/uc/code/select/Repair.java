// Stand-in for the closed UCCode library's Repair option: the ten tablet fixes (修复1 … 修复10) in the
// order of CustomActivity's option array, for UCCode.init().
package com.exclusive.order.uc.code.select;

/**
 * 规避修复 (tablets only); CustomActivity's "默认" (index 0) sets none, so index i is values()[i - 1].
 */
public enum Repair {
    REPAIR_1, REPAIR_2, REPAIR_3, REPAIR_4, REPAIR_5, REPAIR_6, REPAIR_7, REPAIR_8, REPAIR_9, REPAIR_10
}
