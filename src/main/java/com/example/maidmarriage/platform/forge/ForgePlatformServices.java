/*
 * Wires the Forge implementation of every platform service. Each field is created once, when a
 * ForgePlatformServices is constructed, and each accessor returns that same instance, so callers
 * of one holder share the service state. Field initializers run in declaration order, from the
 * visual profile to the environment. A second holder gets fresh service instances, except the
 * visual profile, which comes from a static field.
 */
package com.example.maidmarriage.platform.forge;

import com.example.maidmarriage.platform.PlatformEnvironment;
import com.example.maidmarriage.platform.PlatformServices;
import com.example.maidmarriage.platform.client.ClientVisualProfile;
import com.example.maidmarriage.platform.config.ConfigService;
import com.example.maidmarriage.platform.event.EventService;
import com.example.maidmarriage.platform.forge.client.ForgeClientVisualProfile;
import com.example.maidmarriage.platform.forge.config.ForgeConfigService;
import com.example.maidmarriage.platform.forge.event.ForgeEventService;
import com.example.maidmarriage.platform.forge.maid.ForgeMaidService;
import com.example.maidmarriage.platform.forge.network.ForgeNetworkService;
import com.example.maidmarriage.platform.forge.persistence.ForgePlayerDataService;
import com.example.maidmarriage.platform.forge.registry.ForgeRegistryService;
import com.example.maidmarriage.platform.maid.MaidService;
import com.example.maidmarriage.platform.network.NetworkService;
import com.example.maidmarriage.platform.persistence.PlayerDataService;
import com.example.maidmarriage.platform.registry.RegistryService;

public final class ForgePlatformServices implements PlatformServices {
    /**
     * ForgeClientVisualProfile.get returns one static profile, so every holder shares this object.
     */
    private final ClientVisualProfile clientVisualProfile = ForgeClientVisualProfile.get();
    private final ConfigService config = new ForgeConfigService();
    private final NetworkService network = new ForgeNetworkService();
    private final PlayerDataService playerData = new ForgePlayerDataService();
    /**
     * ForgePlatformBootstrap forwards register events to a static ForgeRegistryService method, not
     * to this instance.
     */
    private final RegistryService registry = new ForgeRegistryService();
    private final EventService events = new ForgeEventService();
    private final MaidService maids = new ForgeMaidService();
    /**
     * ForgePlatformEnvironment has no instance fields, so a separate copy per holder behaves the
     * same.
     */
    private final PlatformEnvironment environment = new ForgePlatformEnvironment();

    public ForgePlatformServices() {
    }

    @Override
    public ClientVisualProfile clientVisualProfile() {
        return clientVisualProfile;
    }

    @Override
    public ConfigService config() {
        return config;
    }

    @Override
    public NetworkService network() {
        return network;
    }

    @Override
    public PlayerDataService playerData() {
        return playerData;
    }

    @Override
    public RegistryService registry() {
        return registry;
    }

    @Override
    public EventService events() {
        return events;
    }

    @Override
    public MaidService maids() {
        return maids;
    }

    @Override
    public PlatformEnvironment environment() {
        return environment;
    }
}
