// Stand-in for Touhou Little Maid's GeckoEntityMaidRenderer (not the real class): only what HeartPact's client mixin
// targets, setupAnim, where TLM's geckolib3 animations pose the maid's Gecko model before it is drawn.
package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;

import net.minecraft.world.entity.Mob;

public class GeckoEntityMaidRenderer<T extends Mob> {
    public void setupAnim(T entity, AnimatedGeoModel model, float partialTick) {
    }
}
