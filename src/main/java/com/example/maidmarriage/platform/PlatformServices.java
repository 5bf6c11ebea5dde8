/*
 * Single access point that hands out each platform-specific service. These include config,
 * networking, player data, registries, events, maid access, the environment and the client visual
 * profile.
 */
package com.example.maidmarriage.platform;

import com.example.maidmarriage.platform.client.ClientVisualProfile;
import com.example.maidmarriage.platform.config.ConfigService;
import com.example.maidmarriage.platform.event.EventService;
import com.example.maidmarriage.platform.maid.MaidService;
import com.example.maidmarriage.platform.network.NetworkService;
import com.example.maidmarriage.platform.persistence.PlayerDataService;
import com.example.maidmarriage.platform.registry.RegistryService;

public interface PlatformServices {
    ClientVisualProfile clientVisualProfile();

    ConfigService config();

    NetworkService network();

    PlayerDataService playerData();

    RegistryService registry();

    EventService events();

    MaidService maids();

    PlatformEnvironment environment();
}
