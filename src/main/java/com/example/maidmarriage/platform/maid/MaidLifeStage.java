/*
 * The four life stages a maid reports through lifeStage().
 */
package com.example.maidmarriage.platform.maid;

public enum MaidLifeStage {
    CHILD,
    ADOLESCENT,
    ADULT,
    SPIRIT
}
