// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity (not the real class): health, hurt
// (through Forge's LivingHurtEvent), active effects with their remaining ticks, hands, sleeping and a brain.
package net.minecraft.world.entity;

import hostconsole.HostOutput;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, Integer> effects = new LinkedHashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final Brain<?> brain = new Brain<>();
    private float health = 20.0F;
    private boolean sleeping;
    private boolean swinging;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A tag without Health yields 0, leaving the entity dead; Minecraft only sets health when
        // the key is present.
        health = tag.getFloat("Health");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        // The cap is a fixed 20 rather than the max-health attribute Minecraft uses.
        this.health = Math.max(0.0F, Math.min(20.0F, health));
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    /**
     * Only LivingHurtEvent is posted; Minecraft's invulnerability, LivingAttackEvent, armor, hurt
     * cooldown and death handling are all skipped.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0F) {
            return false;
        }
        m_21153_(health - event.getAmount());
        HostOutput.print("[hurt] " + m_5446_().getString() + " -" + event.getAmount() + " (health " + health + ")");
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public void addEffect(MobEffect effect, int ticks) {
        effects.put(effect, ticks);
    }

    public boolean m_21219_() {
        boolean hadEffects = !effects.isEmpty();
        effects.clear();
        return hadEffects;
    }

    public Map<MobEffect, Integer> activeEffects() {
        return Map.copyOf(effects);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public boolean m_5803_() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public Brain<?> m_6274_() {
        return brain;
    }

    public void m_6674_(InteractionHand hand) {
        swinging = true;
    }

    public boolean swinging() {
        return swinging;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // A swing lasts until the next tick only, whereas Minecraft animates it over several
        // ticks.
        swinging = false;
        effects.replaceAll((effect, ticks) -> ticks - 1);
        effects.values().removeIf(ticks -> ticks <= 0);
    }
}
