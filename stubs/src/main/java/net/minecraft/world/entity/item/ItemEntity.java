// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity (not the real class): a dropped stack.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    /**
     * The factory gives null, so creating an entity from this type yields nothing, unlike
     * Minecraft's item entity type.
     */
    public static final EntityType<ItemEntity> TYPE = new EntityType<>((type, level) -> null, "Item", 0.25F);

    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(TYPE, level);
        this.item = item;
        m_6034_(x, y, z);
    }

    public ItemStack m_32055_() {
        return item;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public String toString() {
        return "item " + item;
    }
}
