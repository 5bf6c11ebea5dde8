/*
 * Forwards Forge mod-bus events to loader-neutral code. The annotation registers the static
 * handlers on the mod bus. onRegister passes each RegisterEvent to ForgeRegistryService, and
 * onCommonSetup queues bootstrap.
 */
package com.example.maidmarriage.platform.forge;

import com.example.maidmarriage.api.internal.HeartPactApiProvider;
import com.example.maidmarriage.platform.forge.network.ForgeNetworkService;
import com.example.maidmarriage.platform.forge.registry.ForgeRegistryService;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Forge-specific bootstrap that only forwards FML lifecycle signals to loader-neutral services.
 */
@Mod.EventBusSubscriber(modid = "maidmarriage", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ForgePlatformBootstrap {
    private ForgePlatformBootstrap() {
    }

    public static void bootstrap() {
        // Runs first, so the transport is set up before HeartPactApiProvider.bootstrap executes.
        ForgeNetworkService.bootstrapTransport();
        HeartPactApiProvider.bootstrap();
    }

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        ForgeRegistryService.onRegisterEvent(event);
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers bootstrap out of the parallel setup phase and runs it on the main
        // thread.
        event.enqueueWork(ForgePlatformBootstrap::bootstrap);
    }
}
