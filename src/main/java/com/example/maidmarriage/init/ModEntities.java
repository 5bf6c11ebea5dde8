/*
 * Registers the mod's two entity types in the maidmarriage namespace through a deferred register:
 * a lift proxy in the MISC category and a maid child in the CREATURE category. Each builder lambda
 * runs only when the registry is filled, not when this class loads.
 */
package com.example.maidmarriage.init;

import com.example.maidmarriage.entity.LiftProxyEntity;
import com.example.maidmarriage.entity.MaidChildEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "maidmarriage");

    public static final RegistryObject<EntityType<LiftProxyEntity>> LIFT_PROXY = ENTITY_TYPES.register("lift_proxy",
            () -> EntityType.Builder.<LiftProxyEntity>m_20704_(LiftProxyEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F)
                    .m_20712_("lift_proxy"));

    /**
     * Uses MaidChildEntity's constructor as the factory, and the string passed at the end of the
     * builder chain matches the registry path maid_child.
     */
    public static final RegistryObject<EntityType<MaidChildEntity>> MAID_CHILD = ENTITY_TYPES.register("maid_child",
            () -> EntityType.Builder.<MaidChildEntity>m_20704_(MaidChildEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.5F, 1.0F)
                    .m_20712_("maid_child"));

    private ModEntities() {
    }
}
