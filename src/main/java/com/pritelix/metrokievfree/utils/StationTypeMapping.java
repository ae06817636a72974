/*
 * Builds a fixed lookup table from MetroModel.Status ordinals to the numbers 1 to 4 when the class
 * loads.
 */
package com.pritelix.metrokievfree.utils;

import com.pritelix.metrokievfree.model.MetroModel;

// Maps MetroModel.Status ordinals to switch case indices
public final class StationTypeMapping {
    /**
     * Sized to the number of Status constants; any status not set in the block below reads as 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[MetroModel.Status.values().length];

    static {
        $EnumSwitchMapping$0[MetroModel.Status.CHANGE_FIRST.ordinal()] = 1;
        $EnumSwitchMapping$0[MetroModel.Status.CHANGE_SECOND.ordinal()] = 2;
        $EnumSwitchMapping$0[MetroModel.Status.DESTINATION.ordinal()] = 3;
        $EnumSwitchMapping$0[MetroModel.Status.EMPTY.ordinal()] = 4;
    }
}
