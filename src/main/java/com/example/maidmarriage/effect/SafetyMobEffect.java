/*
 * Registers a beneficial mob effect whose colour is the RGB value 0xCD5CAB.
 */
package com.example.maidmarriage.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class SafetyMobEffect extends MobEffect {

    public SafetyMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    }
}
