/*
 * Named integer save-data version numbers, from 1 up to CURRENT at 3.
 */
package com.example.maidmarriage.data;

public final class SaveDataVersion {
    public static final int LEGACY_2_3 = 1;
    public static final int GROUPED_DOMAINS = 2;
    public static final int CURRENT = 3;

    private SaveDataVersion() {
    }
}
