// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player (not the real class): game profile,
// inventory, item cooldowns, and Forge's player tick events around each tick.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    public static final EntityType<Player> TYPE = new EntityType<>((type, level) -> null, "Player", 1.8F);

    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Inventory getInventory() {
        return m_150109_();
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public abstract void m_5661_(Component message, boolean actionBar);

    @Override
    public Component m_5446_() {
        // The plain profile name, without the team formatting Minecraft applies.
        return Component.m_237113_(profile.getName());
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setSelected(stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Each slot is tagged with a Section name and an int index, unlike Minecraft's single byte
        // Slot (main 0 to 35, armor from 100, offhand 150), so inventories saved by one don't load
        // into the other.
        ListTag slots = new ListTag();
        saveSlots(slots, "items", inventory.items);
        saveSlots(slots, "armor", inventory.armor);
        saveSlots(slots, "offhand", inventory.offhand);
        tag.m_128365_("Inventory", slots);
        tag.m_128405_("SelectedItemSlot", inventory.selected);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag slots = tag.m_128437_("Inventory", CompoundTag.TAG_COMPOUND);
        for (int index = 0; index < slots.size(); index++) {
            CompoundTag slot = slots.m_128728_(index);
            java.util.List<ItemStack> section = switch (slot.m_128461_("Section")) {
                case "armor" -> inventory.armor;
                case "offhand" -> inventory.offhand;
                default -> inventory.items;
            };
            // An index outside the section throws here, whereas Minecraft skips slots that fall
            // outside every range.
            section.set(slot.m_128451_("Slot"), ItemStack.m_41712_(slot));
        }
        inventory.selected = tag.m_128451_("SelectedItemSlot");
    }

    private static void saveSlots(ListTag out, String section, java.util.List<ItemStack> stacks) {
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (!stacks.get(slot).m_41619_()) {
                CompoundTag entry = stacks.get(slot).m_41739_(new CompoundTag());
                entry.m_128359_("Section", section);
                entry.m_128405_("Slot", slot);
                out.add(entry);
            }
        }
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
