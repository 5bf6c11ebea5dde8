// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistries (not the real class); registries whose
// element classes have no stand-in hold plain objects.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Object> BLOCKS = new ForgeRegistry<>("block");
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item");
    public static final IForgeRegistry<Object> FLUIDS = new ForgeRegistry<>("fluid");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("entity_type");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>("mob_effect");
    public static final IForgeRegistry<Object> SOUND_EVENTS = new ForgeRegistry<>("sound_event");
    public static final IForgeRegistry<Object> POTIONS = new ForgeRegistry<>("potion");
    public static final IForgeRegistry<Object> MENU_TYPES = new ForgeRegistry<>("menu");
    public static final IForgeRegistry<Object> PARTICLE_TYPES = new ForgeRegistry<>("particle_type");

    private ForgeRegistries() {
    }

    /** Every registry, in the order the host fires their register events. */
    public static List<IForgeRegistry<?>> all() {
        return List.of(BLOCKS, FLUIDS, ITEMS, MOB_EFFECTS, SOUND_EVENTS, POTIONS, ENTITY_TYPES, MENU_TYPES,
                PARTICLE_TYPES);
    }
}
