/*
 * Declares HeartPact's Forge common config on one ForgeConfigSpec.Builder and exposes each value
 * through a static getter. All values but giveGuideOnFirstJoin also have a setter. Every define
 * call has to run before SPEC is built; static fields initialize top to bottom and SPEC is
 * declared last, which gives that order. Getters go through get() on each call instead of keeping
 * their own copy.
 */
package com.example.maidmarriage.config;

import com.example.maidmarriage.core.relationship.RelationshipThresholds;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Forge common config of HeartPact, read and written through static accessors.
 */
public final class ModConfigs {
    /**
     * Choices for rhythmHitKey. defineEnum stores the constant name, so renaming a constant
     * changes which saved values are valid.
     */
    public enum RhythmHitKey {
        SPACE,
        LEFT_MOUSE
    }

    /**
     * Choices shared by petHeadKey and interactionKey.
     */
    public enum ActionKey {
        G,
        H,
        V
    }

    /**
     * One builder collects every entry; the declaration order of the fields below is the order in
     * which paths are defined.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Off by default. RomanceSleepManager.resolveHaremMode returns this value, and while it is
     * off, a player who already has any spouse is refused at both proposal and wedding.
     */
    private static final ForgeConfigSpec.BooleanValue HAREM_MODE = BUILDER.define("haremMode", false);
    /**
     * Returned by RomanceSleepManager.resolveWorkFatigueEnabled for every player.
     */
    private static final ForgeConfigSpec.BooleanValue WORK_FATIGUE_ENABLED = BUILDER.define("workFatigueEnabled", true);
    private static final ForgeConfigSpec.BooleanValue RECRUIT_ANIMATION_ENABLED =
            BUILDER.define("recruitAnimationEnabled", true);
    private static final ForgeConfigSpec.BooleanValue GIVE_GUIDE_ON_FIRST_JOIN =
            BUILDER.define("giveGuideOnFirstJoin", true);
    /**
     * The range makes marriage need more favorability than dating: the minimum is datingUnlock +
     * 1, the maximum is maximumFavorability and the default is marriageUnlock.
     * MaidRelationshipManager.policy uses this value in place of the default marriage gate.
     */
    private static final ForgeConfigSpec.IntValue REQUIRED_FAVORABILITY =
            BUILDER.defineInRange("requiredFavorability",
                    RelationshipThresholds.DEFAULT.marriageUnlock(), RelationshipThresholds.DEFAULT.datingUnlock() + 1,
                    RelationshipThresholds.DEFAULT.maximumFavorability());
    private static final ForgeConfigSpec.DoubleValue PREGNANCY_CHANCE =
            BUILDER.defineInRange("pregnancyChance", 0.6D, 0.0D, 1.0D);
    /**
     * These day counts are each limited to 1 through 365, so none of them can be set to zero days.
     */
    private static final ForgeConfigSpec.IntValue PREGNANCY_BIRTH_DAYS =
            BUILDER.defineInRange("pregnancyBirthDays", 3, 1, 365);
    private static final ForgeConfigSpec.IntValue CHILD_GROWTH_DAYS =
            BUILDER.defineInRange("childGrowthDays", 4, 1, 365);
    private static final ForgeConfigSpec.IntValue LONGING_DAYS = BUILDER.defineInRange("longingDays", 3, 1, 365);
    private static final ForgeConfigSpec.BooleanValue CLINGY_MAID_ENABLED = BUILDER.define("clingyMaidEnabled", false);
    private static final ForgeConfigSpec.BooleanValue POSTPARTUM_RECOVERY_ENABLED =
            BUILDER.define("postpartumRecoveryEnabled", false);
    private static final ForgeConfigSpec.ConfigValue<String> MAID_ADDRESSING = BUILDER.define("maidAddressing", "");
    private static final ForgeConfigSpec.ConfigValue<String> CHILD_MAID_ADDRESSING =
            BUILDER.define("childMaidAddressing", "");
    /**
     * A path relative to the config folder, read by DialogueScriptManager.scriptedText for every
     * message; it may name a JSON file or a folder of per-language files, and a blank value turns
     * scripts off.
     */
    private static final ForgeConfigSpec.ConfigValue<String> DIALOGUE_SCRIPT_PATH =
            BUILDER.define("dialogueScriptPath", "");
    /**
     * Used only when dialogueScriptPath names a folder; blank selects en_us.json.
     */
    private static final ForgeConfigSpec.ConfigValue<String> DIALOGUE_LANGUAGE = BUILDER.define("dialogueLanguage", "");
    private static final ForgeConfigSpec.BooleanValue HEART_PACT_VOICE_ENABLED =
            BUILDER.define("heartPactVoiceEnabled", true);
    private static final ForgeConfigSpec.ConfigValue<String> HEART_PACT_VOICE_SCRIPT_NAME =
            BUILDER.define("heartPactVoiceScriptName", "");
    private static final ForgeConfigSpec.ConfigValue<String> HEART_PACT_VOICE_PACK_ID =
            BUILDER.define("heartPactVoicePackId", "auto");
    private static final ForgeConfigSpec.ConfigValue<String> HEART_PACT_PORTRAIT_PACK_ID =
            BUILDER.define("heartPactPortraitPackId", "auto");
    private static final ForgeConfigSpec.ConfigValue<String> HEART_PACT_TTS_MAID_NAME =
            BUILDER.define("heartPactTtsMaidName", "");
    private static final ForgeConfigSpec.ConfigValue<String> HEART_PACT_TTS_CHILD_NAME =
            BUILDER.define("heartPactTtsChildName", "");
    private static final ForgeConfigSpec.ConfigValue<String> HEART_PACT_TTS_PLAYER_NAME =
            BUILDER.define("heartPactTtsPlayerName", "");
    private static final ForgeConfigSpec.ConfigValue<String> HEART_PACT_TTS_PLAYER_MAID_NAME =
            BUILDER.define("heartPactTtsPlayerMaidName", "");
    /**
     * Volume range 0 to 1, full volume by default.
     */
    private static final ForgeConfigSpec.DoubleValue HEART_PACT_VOICE_VOLUME =
            BUILDER.defineInRange("heartPactVoiceVolume", 1.0D, 0.0D, 1.0D);
    /**
     * Defaults to SPACE; the value is stored by constant name, like the other enum settings.
     */
    private static final ForgeConfigSpec.EnumValue<RhythmHitKey> RHYTHM_HIT_KEY =
            BUILDER.defineEnum("rhythmHitKey", RhythmHitKey.SPACE);
    private static final ForgeConfigSpec.BooleanValue RHYTHM_ALWAYS_SKIP = BUILDER.define("rhythmAlwaysSkip", false);
    /**
     * petHeadKey and interactionKey draw on the same ActionKey choices, with defaults G and H.
     */
    private static final ForgeConfigSpec.EnumValue<ActionKey> PET_HEAD_KEY = BUILDER.defineEnum("petHeadKey", ActionKey.G);
    private static final ForgeConfigSpec.EnumValue<ActionKey> INTERACTION_KEY =
            BUILDER.defineEnum("interactionKey", ActionKey.H);
    /**
     * MaidLiftManager.resolveLiftHeight returns this value as the carried maid's height above the
     * player's head; negative values down to -2 are accepted.
     */
    private static final ForgeConfigSpec.DoubleValue LIFT_HEIGHT = BUILDER.defineInRange("liftHeight", 0.1D, -2.0D, 4.0D);
    private static final ForgeConfigSpec.DoubleValue HUG_DISTANCE = BUILDER.defineInRange("hugDistance", 0.8D, 0.0D, 4.0D);
    /**
     * Debug switches, all off by default.
     */
    private static final ForgeConfigSpec.BooleanValue ENABLE_DEBUG_TOOLS = BUILDER.define("enableDebugTools", false);
    private static final ForgeConfigSpec.BooleanValue SHOW_PREGNANCY_DEBUG_COUNTDOWN =
            BUILDER.define("showPregnancyDebugCountdown", false);
    private static final ForgeConfigSpec.BooleanValue SHOW_UI_ACTION_DEBUG = BUILDER.define("showUiActionDebug", false);

    /**
     * Built after every define above; a value defined after this line would not be part of SPEC.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private ModConfigs() {
    }

    /**
     * Each getter reads its value through get(), and each setter writes through set().
     */
    public static boolean haremMode() { return HAREM_MODE.get(); }
    public static void setHaremMode(boolean value) { HAREM_MODE.set(value); }
    public static boolean workFatigueEnabled() { return WORK_FATIGUE_ENABLED.get(); }
    public static void setWorkFatigueEnabled(boolean value) { WORK_FATIGUE_ENABLED.set(value); }
    public static boolean recruitAnimationEnabled() { return RECRUIT_ANIMATION_ENABLED.get(); }
    public static void setRecruitAnimationEnabled(boolean value) { RECRUIT_ANIMATION_ENABLED.set(value); }
    /**
     * giveGuideOnFirstJoin is the only value here that has no setter.
     */
    public static boolean giveGuideOnFirstJoin() { return GIVE_GUIDE_ON_FIRST_JOIN.get(); }
    /**
     * MaidRelationshipManager.policy reads this on every call, so a value set here changes the
     * marriage gate at the next check.
     */
    public static int requiredFavorability() { return REQUIRED_FAVORABILITY.get(); }
    public static void setRequiredFavorability(int value) { REQUIRED_FAVORABILITY.set(value); }
    public static double pregnancyChance() { return PREGNANCY_CHANCE.get(); }
    public static void setPregnancyChance(double value) { PREGNANCY_CHANCE.set(value); }
    public static int pregnancyBirthDays() { return PREGNANCY_BIRTH_DAYS.get(); }
    public static void setPregnancyBirthDays(int value) { PREGNANCY_BIRTH_DAYS.set(value); }
    public static int childGrowthDays() { return CHILD_GROWTH_DAYS.get(); }
    public static void setChildGrowthDays(int value) { CHILD_GROWTH_DAYS.set(value); }
    public static int longingDays() { return LONGING_DAYS.get(); }
    public static void setLongingDays(int value) { LONGING_DAYS.set(value); }
    public static boolean clingyMaidEnabled() { return CLINGY_MAID_ENABLED.get(); }
    public static void setClingyMaidEnabled(boolean value) { CLINGY_MAID_ENABLED.set(value); }
    public static boolean postpartumRecoveryEnabled() { return POSTPARTUM_RECOVERY_ENABLED.get(); }
    public static void setPostpartumRecoveryEnabled(boolean value) { POSTPARTUM_RECOVERY_ENABLED.set(value); }
    public static String maidAddressing() { return MAID_ADDRESSING.get(); }
    public static void setMaidAddressing(String value) { MAID_ADDRESSING.set(value); }
    public static String childMaidAddressing() { return CHILD_MAID_ADDRESSING.get(); }
    public static void setChildMaidAddressing(String value) { CHILD_MAID_ADDRESSING.set(value); }
    /**
     * DialogueScriptManager reads dialogueScriptPath and dialogueLanguage again for each message,
     * so a new value affects the next message built.
     */
    public static String dialogueScriptPath() { return DIALOGUE_SCRIPT_PATH.get(); }
    public static void setDialogueScriptPath(String value) { DIALOGUE_SCRIPT_PATH.set(value); }
    public static String dialogueLanguage() { return DIALOGUE_LANGUAGE.get(); }
    public static void setDialogueLanguage(String value) { DIALOGUE_LANGUAGE.set(value); }
    public static boolean heartPactVoiceEnabled() { return HEART_PACT_VOICE_ENABLED.get(); }
    public static void setHeartPactVoiceEnabled(boolean value) { HEART_PACT_VOICE_ENABLED.set(value); }
    public static String heartPactVoiceScriptName() { return HEART_PACT_VOICE_SCRIPT_NAME.get(); }
    public static void setHeartPactVoiceScriptName(String value) { HEART_PACT_VOICE_SCRIPT_NAME.set(value); }
    public static String heartPactVoicePackId() { return HEART_PACT_VOICE_PACK_ID.get(); }
    public static void setHeartPactVoicePackId(String value) { HEART_PACT_VOICE_PACK_ID.set(value); }
    public static String heartPactPortraitPackId() { return HEART_PACT_PORTRAIT_PACK_ID.get(); }
    public static void setHeartPactPortraitPackId(String value) { HEART_PACT_PORTRAIT_PACK_ID.set(value); }
    public static String heartPactTtsMaidName() { return HEART_PACT_TTS_MAID_NAME.get(); }
    public static void setHeartPactTtsMaidName(String value) { HEART_PACT_TTS_MAID_NAME.set(value); }
    public static String heartPactTtsChildName() { return HEART_PACT_TTS_CHILD_NAME.get(); }
    public static void setHeartPactTtsChildName(String value) { HEART_PACT_TTS_CHILD_NAME.set(value); }
    public static String heartPactTtsPlayerName() { return HEART_PACT_TTS_PLAYER_NAME.get(); }
    public static void setHeartPactTtsPlayerName(String value) { HEART_PACT_TTS_PLAYER_NAME.set(value); }
    public static String heartPactTtsPlayerMaidName() { return HEART_PACT_TTS_PLAYER_MAID_NAME.get(); }
    public static void setHeartPactTtsPlayerMaidName(String value) { HEART_PACT_TTS_PLAYER_MAID_NAME.set(value); }
    public static double heartPactVoiceVolume() { return HEART_PACT_VOICE_VOLUME.get(); }
    public static void setHeartPactVoiceVolume(double value) { HEART_PACT_VOICE_VOLUME.set(value); }
    public static RhythmHitKey rhythmHitKey() { return RHYTHM_HIT_KEY.get(); }
    public static void setRhythmHitKey(RhythmHitKey value) { RHYTHM_HIT_KEY.set(value); }
    public static boolean rhythmAlwaysSkip() { return RHYTHM_ALWAYS_SKIP.get(); }
    public static void setRhythmAlwaysSkip(boolean value) { RHYTHM_ALWAYS_SKIP.set(value); }
    public static ActionKey petHeadKey() { return PET_HEAD_KEY.get(); }
    public static void setPetHeadKey(ActionKey value) { PET_HEAD_KEY.set(value); }
    public static ActionKey interactionKey() { return INTERACTION_KEY.get(); }
    public static void setInteractionKey(ActionKey value) { INTERACTION_KEY.set(value); }
    /**
     * MaidLiftManager.resolveLiftHeight returns this value unchanged for every player.
     */
    public static double liftHeight() { return LIFT_HEIGHT.get(); }
    public static void setLiftHeight(double value) { LIFT_HEIGHT.set(value); }
    public static double hugDistance() { return HUG_DISTANCE.get(); }
    public static void setHugDistance(double value) { HUG_DISTANCE.set(value); }
    public static boolean enableDebugTools() { return ENABLE_DEBUG_TOOLS.get(); }
    public static void setEnableDebugTools(boolean value) { ENABLE_DEBUG_TOOLS.set(value); }
    public static boolean showPregnancyDebugCountdown() { return SHOW_PREGNANCY_DEBUG_COUNTDOWN.get(); }
    public static void setShowPregnancyDebugCountdown(boolean value) { SHOW_PREGNANCY_DEBUG_COUNTDOWN.set(value); }
    public static boolean showUiActionDebug() { return SHOW_UI_ACTION_DEBUG.get(); }
    public static void setShowUiActionDebug(boolean value) { SHOW_UI_ACTION_DEBUG.set(value); }
}
