/*
 * Serves typed ConfigKey reads and writes from the mod's static ModConfigs accessors. A static
 * table maps each normalized key path to a getter and setter pair. Only keys in the maidmarriage
 * namespace whose path matches a bound name are accepted; any other key raises
 * IllegalArgumentException. Each successful get records its key in a per-instance map, and
 * snapshot lists only those recorded keys for a scope, reading each one again through get. save
 * ignores its scope and saves the whole ModConfigs spec.
 */
package com.example.maidmarriage.platform.forge.config;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.platform.config.ConfigKey;
import com.example.maidmarriage.platform.config.ConfigScope;
import com.example.maidmarriage.platform.config.ConfigService;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Bridges Forge's static config values to {@link ConfigService}.
 */
public final class ForgeConfigService implements ConfigService {
    private static final String MOD_NAMESPACE = "maidmarriage";

    /**
     * Built once at class load and immutable. Its keys are normalized names, so every lookup must
     * normalize the incoming path the same way.
     */
    private static final Map<String, Binding<?>> BINDINGS = createBindings();

    /**
     * Keys that get has served, by id. A key that is only ever passed to set is never recorded
     * here, so it does not appear in snapshot. ConcurrentHashMap lets get add keys while snapshot
     * iterates.
     */
    private final Map<NamespacedId, ConfigKey<?>> observedKeys =
            new ConcurrentHashMap<>();

    public ForgeConfigService() {
    }

    @Override
    public <T> T get(ConfigKey<T> key) {
        Objects.requireNonNull(key, "key");
        // The namespace is checked before the path, so a key such as othermod:hugDistance is
        // rejected even though its path matches a bound name.
        if (!MOD_NAMESPACE.equals(key.id().namespace())) {
            throw unsupportedKey(key);
        }
        Binding<?> binding = BINDINGS.get(normalize(key.id().path()));
        if (binding == null) {
            throw unsupportedKey(key);
        }
        // putIfAbsent keeps the first ConfigKey object seen for an id, and a later key with the
        // same id but another scope does not replace it. The key is recorded before the stored
        // value goes through requireValid, so it stays recorded even if that validation throws.
        observedKeys.putIfAbsent(key.id(), key);
        return key.requireValid(binding.read());
    }

    @Override
    public <T> void set(ConfigKey<T> key, T value) {
        Objects.requireNonNull(key, "key");
        // The value is validated before the namespace and binding checks, so an invalid value
        // fails in requireValid even when the key itself is unsupported.
        T validated = key.requireValid(value);
        if (!MOD_NAMESPACE.equals(key.id().namespace())) {
            throw unsupportedKey(key);
        }
        Binding<?> binding = BINDINGS.get(normalize(key.id().path()));
        if (binding == null) {
            throw unsupportedKey(key);
        }
        // Unlike get, this path does not record the key in observedKeys.
        binding.write(validated);
    }

    @Override
    public Map<ConfigKey<?>, Object> snapshot(ConfigScope scope) {
        Objects.requireNonNull(scope, "scope");
        Map<ConfigKey<?>, Object> snapshot = new LinkedHashMap<>();
        // Only keys recorded by get are included. Each is read again through get, which repeats
        // the namespace, binding and validation checks for it.
        observedKeys.values().stream()
                .filter(key -> key.scope() == scope)
                .sorted((left, right) -> left.id().compareTo(right.id()))
                .forEach(key -> snapshot.put(key, readUntyped(key)));
        // Returns an unmodifiable copy that holds the values read at this moment and does not
        // follow later changes.
        return Map.copyOf(snapshot);
    }

    @Override
    public void save(ConfigScope scope) {
        Objects.requireNonNull(scope, "scope");
        // Saves the single ModConfigs.SPEC whatever scope is given; the scope argument only has to
        // be non-null.
        ModConfigs.SPEC.save();
    }

    private Object readUntyped(ConfigKey<?> key) {
        return get(key);
    }

    private static IllegalArgumentException unsupportedKey(ConfigKey<?> key) {
        return new IllegalArgumentException(
                "No Forge config binding exists for " + key.id());
    }

    private static String normalize(String path) {
        // Lowercases the path and drops every character outside a-z and 0-9. For example,
        // haremMode, harem_mode and HAREM-MODE all become haremmode and resolve to the same
        // binding.
        return path.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private static Map<String, Binding<?>> createBindings() {
        Map<String, Binding<?>> bindings = new LinkedHashMap<>();
        // bind uses put, so if two names normalized to the same string, the later binding would
        // replace the earlier one.
        bind(bindings, "haremMode", ModConfigs::haremMode, ModConfigs::setHaremMode);
        bind(bindings, "workFatigueEnabled",
                ModConfigs::workFatigueEnabled, ModConfigs::setWorkFatigueEnabled);
        bind(bindings, "recruitAnimationEnabled",
                ModConfigs::recruitAnimationEnabled,
                ModConfigs::setRecruitAnimationEnabled);
        // This setting is written by reflection on the GIVE_GUIDE_ON_FIRST_JOIN field rather than
        // through a ModConfigs setter.
        bind(bindings, "giveGuideOnFirstJoin",
                ModConfigs::giveGuideOnFirstJoin,
                value -> setPrivateConfigValue("GIVE_GUIDE_ON_FIRST_JOIN", value));
        bind(bindings, "requiredFavorability",
                ModConfigs::requiredFavorability,
                ModConfigs::setRequiredFavorability);
        bind(bindings, "pregnancyChance",
                ModConfigs::pregnancyChance, ModConfigs::setPregnancyChance);
        bind(bindings, "pregnancyBirthDays",
                ModConfigs::pregnancyBirthDays, ModConfigs::setPregnancyBirthDays);
        bind(bindings, "childGrowthDays",
                ModConfigs::childGrowthDays, ModConfigs::setChildGrowthDays);
        bind(bindings, "longingDays", ModConfigs::longingDays, ModConfigs::setLongingDays);
        bind(bindings, "clingyMaidEnabled",
                ModConfigs::clingyMaidEnabled, ModConfigs::setClingyMaidEnabled);
        bind(bindings, "postpartumRecoveryEnabled",
                ModConfigs::postpartumRecoveryEnabled,
                ModConfigs::setPostpartumRecoveryEnabled);
        bind(bindings, "maidAddressing", ModConfigs::maidAddressing,
                ModConfigs::setMaidAddressing);
        bind(bindings, "childMaidAddressing", ModConfigs::childMaidAddressing,
                ModConfigs::setChildMaidAddressing);
        bind(bindings, "dialogueScriptPath", ModConfigs::dialogueScriptPath,
                ModConfigs::setDialogueScriptPath);
        bind(bindings, "dialogueLanguage", ModConfigs::dialogueLanguage,
                ModConfigs::setDialogueLanguage);
        bind(bindings, "heartPactVoiceEnabled",
                ModConfigs::heartPactVoiceEnabled,
                ModConfigs::setHeartPactVoiceEnabled);
        bind(bindings, "heartPactVoiceScriptName",
                ModConfigs::heartPactVoiceScriptName,
                ModConfigs::setHeartPactVoiceScriptName);
        bind(bindings, "heartPactVoicePackId",
                ModConfigs::heartPactVoicePackId,
                ModConfigs::setHeartPactVoicePackId);
        bind(bindings, "heartPactPortraitPackId",
                ModConfigs::heartPactPortraitPackId,
                ModConfigs::setHeartPactPortraitPackId);
        bind(bindings, "heartPactTtsMaidName",
                ModConfigs::heartPactTtsMaidName,
                ModConfigs::setHeartPactTtsMaidName);
        bind(bindings, "heartPactTtsChildName",
                ModConfigs::heartPactTtsChildName,
                ModConfigs::setHeartPactTtsChildName);
        bind(bindings, "heartPactTtsPlayerName",
                ModConfigs::heartPactTtsPlayerName,
                ModConfigs::setHeartPactTtsPlayerName);
        bind(bindings, "heartPactTtsPlayerMaidName",
                ModConfigs::heartPactTtsPlayerMaidName,
                ModConfigs::setHeartPactTtsPlayerMaidName);
        bind(bindings, "heartPactVoiceVolume",
                ModConfigs::heartPactVoiceVolume, ModConfigs::setHeartPactVoiceVolume);
        // Enum settings are exposed as their constant names. A write calls valueOf, which throws
        // IllegalArgumentException for any string that is not an exact, case-sensitive constant
        // name, such as a lowercase spelling.
        bind(bindings, "rhythmHitKey",
                () -> ModConfigs.rhythmHitKey().name(),
                value -> ModConfigs.setRhythmHitKey(
                        ModConfigs.RhythmHitKey.valueOf(value)));
        bind(bindings, "rhythmAlwaysSkip",
                ModConfigs::rhythmAlwaysSkip, ModConfigs::setRhythmAlwaysSkip);
        bind(bindings, "petHeadKey",
                () -> ModConfigs.petHeadKey().name(),
                value -> ModConfigs.setPetHeadKey(
                        ModConfigs.ActionKey.valueOf(value)));
        bind(bindings, "interactionKey",
                () -> ModConfigs.interactionKey().name(),
                value -> ModConfigs.setInteractionKey(
                        ModConfigs.ActionKey.valueOf(value)));
        bind(bindings, "liftHeight", ModConfigs::liftHeight, ModConfigs::setLiftHeight);
        bind(bindings, "hugDistance", ModConfigs::hugDistance, ModConfigs::setHugDistance);
        bind(bindings, "enableDebugTools",
                ModConfigs::enableDebugTools, ModConfigs::setEnableDebugTools);
        bind(bindings, "showPregnancyDebugCountdown",
                ModConfigs::showPregnancyDebugCountdown,
                ModConfigs::setShowPregnancyDebugCountdown);
        bind(bindings, "showUiActionDebug",
                ModConfigs::showUiActionDebug, ModConfigs::setShowUiActionDebug);
        return Map.copyOf(bindings);
    }

    private static <T> void bind(
            Map<String, Binding<?>> bindings,
            String name,
            Supplier<T> reader,
            Consumer<T> writer) {
        bindings.put(normalize(name), new Binding<>(reader, writer));
    }

    /**
     * Reads the named static field of ModConfigs with field.get(null), after setAccessible opens
     * it, and sets the ConfigValue it holds. A missing field, refused access, or a field holding
     * something other than a ConfigValue is rethrown as IllegalStateException naming the field.
     */
    @SuppressWarnings("unchecked")
    private static void setPrivateConfigValue(String fieldName, Object value) {
        try {
            Field field = ModConfigs.class
                    .getDeclaredField(fieldName);
            field.setAccessible(true);
            ForgeConfigSpec.ConfigValue<Object> configValue =
                    (ForgeConfigSpec.ConfigValue<Object>) field.get(null);
            configValue.set(value);
        } catch (ReflectiveOperationException | ClassCastException exception) {
            throw new IllegalStateException(
                    "Unable to update legacy Forge config field " + fieldName,
                    exception);
        }
    }

    /**
     * Pairs the getter and setter for one setting. The compact constructor rejects a null function
     * while the table is being built, not later when the setting is used.
     */
    private record Binding<T>(Supplier<T> reader, Consumer<T> writer) {
        private Binding {
            Objects.requireNonNull(reader, "reader");
            Objects.requireNonNull(writer, "writer");
        }

        private T read() {
            return reader.get();
        }

        private void write(Object value) {
            // The cast is unchecked, so the key's value type must match the setter's parameter
            // type. A mismatched value is not caught here; it fails inside the writer, where the
            // erased type is first checked.
            writer.accept((T) value);
        }
    }
}
