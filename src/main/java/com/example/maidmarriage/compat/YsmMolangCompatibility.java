/*
 * Registers six per-maid Molang queries on a registry object handed in from outside and reports
 * why registration did not succeed. One shared registrar, built from the catalog's legacy mappings
 * and the query names, does the reflective work. resolveValue is passed to it as the value
 * provider, so every query evaluation calls back here with the query name and the entity. A
 * warning is logged once per distinct status and detail pair, and the result is always returned to
 * the caller.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.compat.ysm.molang.YsmMolangMappingCatalog;
import com.example.maidmarriage.compat.ysm.molang.YsmMolangRegistrar;
import com.example.maidmarriage.compat.ysm.molang.YsmMolangRegistrationResult;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public final class YsmMolangCompatibility {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final List<String> QUERY_NAMES = List.of(
            "maidmarriage_action",
            "maidmarriage_hug",
            "maidmarriage_kiss",
            "maidmarriage_pet",
            "maidmarriage_lift",
            "maidmarriage_action_time"
    );
    private static final YsmMolangRegistrar REGISTRAR = new YsmMolangRegistrar(
            YsmMolangMappingCatalog.legacyMappings(),
            QUERY_NAMES
    );
    /**
     * Concurrent set of "status:detail" keys already logged. add returns false on a repeat, so two
     * UNSUPPORTED_MAPPING results for the same registry class log only one warning.
     */
    private static final Set<String> REPORTED_FAILURES = ConcurrentHashMap.newKeySet();

    private YsmMolangCompatibility() {
    }

    public static YsmMolangRegistrationResult registerExtraTlmVariables(Object registry) {
        YsmMolangRegistrationResult result = REGISTRAR.register(registry, YsmMolangCompatibility::resolveValue);
        if (result.status() != YsmMolangRegistrationResult.Status.REGISTERED) {
            String key = result.status() + ":" + result.detail();
            if (REPORTED_FAILURES.add(key)) {
                LOGGER.warn("YSM Molang registration failed [{}]: {}", result.status(), result.detail());
            }
        }
        return result;
    }

    /**
     * The registrar hands over whatever its context getter returned. Anything that is not an
     * EntityMaid yields 0, and so does a name missing from the switch.
     */
    private static Number resolveValue(String queryName, Object entity) {
        if (!(entity instanceof EntityMaid maid)) {
            return 0;
        }
        // Each case must match a string in QUERY_NAMES exactly. Boolean states go through flag, so
        // Molang sees 1 for true and 0 for false.
        return switch (queryName) {
            case "maidmarriage_action" -> YsmActionStateProvider.action(maid);
            case "maidmarriage_hug" -> flag(YsmActionStateProvider.isHug(maid));
            case "maidmarriage_kiss" -> flag(YsmActionStateProvider.isKiss(maid));
            case "maidmarriage_pet" -> flag(YsmActionStateProvider.isPet(maid));
            case "maidmarriage_lift" -> flag(YsmActionStateProvider.isLift(maid));
            case "maidmarriage_action_time" -> YsmActionStateProvider.actionTime(maid);
            default -> 0;
        };
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }
}
