/*
 * Sets up the mod and handles player login. The constructor registers the common config spec, the
 * item, effect and entity registers on the mod event bus, and the network channel; networking is
 * set up last. On login, a flag kept in the player's persisted compound makes sure the guide is
 * sent at most once per player. While the first-join setting is off, nothing is read or written
 * beyond the lookup, so the guide still opens at the first login after the setting is turned on.
 */
package com.example.maidmarriage;

import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.init.ModEffects;
import com.example.maidmarriage.init.ModEntities;
import com.example.maidmarriage.init.ModItems;
import com.example.maidmarriage.network.ModNetworking;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("maidmarriage")
@Mod.EventBusSubscriber(modid = "maidmarriage")
public final class MaidMarriageMod {
    private static final String TAG_GUIDE_OPENED = "maidmarriage_guide_opened";

    public MaidMarriageMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ModConfigs.SPEC);
        ModItems.ITEMS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModNetworking.register();
    }

    /** A player's first login opens the guide on their client, unless the setting turns it off. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The flag is stored inside the compound under Player.PERSISTED_NBT_TAG rather than at the
        // top level of the player's data.
        CompoundTag persisted = event.getEntity().getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        if (ModConfigs.giveGuideOnFirstJoin() && event.getEntity() instanceof ServerPlayer player
                && !persisted.m_128471_(TAG_GUIDE_OPENED)) {
            // The flag is set before the guide is sent, so a second login never sends it again.
            persisted.m_128379_(TAG_GUIDE_OPENED, true);
            // Writing the compound back under the same key keeps the set flag in the player's
            // data, whichever compound the read returned.
            player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
            ModNetworking.sendOpenGuide(player);
        }
    }
}
