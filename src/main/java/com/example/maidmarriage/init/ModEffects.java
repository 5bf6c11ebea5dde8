/*
 * Creates the deferred register for mob effects in the maidmarriage namespace and adds the safety
 * effect, built with SafetyMobEffect's constructor. EFFECTS must be attached to the mod event bus
 * for this to register.
 */
package com.example.maidmarriage.init;

import com.example.maidmarriage.effect.SafetyMobEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "maidmarriage");

    public static final RegistryObject<MobEffect> SAFETY = EFFECTS.register("safety", SafetyMobEffect::new);

    private ModEffects() {
    }
}
