/*
 * Loads selected emotion clips from one animation JSON resource and samples them into per-bone
 * transforms. The first call to any public method runs ensureLoaded, which parses the file once
 * and caches each clip listed in SOURCE_NAMES under its public key. defaultDurationTicks and
 * sample then read CACHE, falling back to 20 or AnimationPose.EMPTY for clips that did not load.
 * Sampling clamps or wraps the elapsed time, then interpolates each bone channel inside the
 * keyframe that covers that time.
 */
package com.example.maidmarriage.client;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.bone.BoneKeyFrame;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang.MolangParser;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.json.JsonAnimationUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector3f;
import org.slf4j.Logger;

public final class EmotionAnimationLibrary {
    public static final String SURPRISE = "surprise";
    public static final String ANGRY = "angry";
    public static final String SHY = "shy";
    public static final String SAD = "sad";
    public static final String THINKING = "thinking";
    public static final String CONFUSED = "confused";

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation FILE = new ResourceLocation("maidmarriage", "animation/emotion.animation.json");
    /**
     * Maps each public key to the animation's name inside the file; the two can differ, as
     * SURPRISE reads the entry named suprise.
     */
    private static final Map<String, String> SOURCE_NAMES = Map.of(
        SURPRISE, "suprise",
        ANGRY, "angry",
        SHY, "shy",
        SAD, "sad",
        THINKING, "thinking",
        CONFUSED, "？？？"
    );
    /**
     * Filled only inside the synchronized ensureLoaded, and it holds only clips that were found
     * and deserialized.
     */
    private static final Map<String, Animation> CACHE = new HashMap<>();
    /**
     * Set before any loading work, so the first attempt is final: a null client, a missing
     * resource or a parse failure is never retried.
     */
    private static boolean loaded;

    private EmotionAnimationLibrary() {}

    public static boolean contains(String animationName) {
        ensureLoaded();
        return CACHE.containsKey(animationName);
    }

    public static int defaultDurationTicks(String animationName) {
        ensureLoaded();
        Animation animation = CACHE.get(animationName);
        if (animation == null) {
            return 20;
        }
        // animationLength rounded up and kept at 1 or more, so 12.3 gives 13 and 0 gives 1.
        return Math.max(1, (int) Math.ceil(animation.animationLength));
    }

    public static AnimationPose sample(String animationName, double elapsedTicks) {
        ensureLoaded();
        Animation animation = CACHE.get(animationName);
        if (animation == null) {
            return AnimationPose.EMPTY;
        }

        // Negative elapsed time samples the start of the clip.
        double tick = Math.max(0.0D, elapsedTicks);
        // Repeating clips wrap and the others hold their end: with length 40 and elapsed 95, a
        // looping clip samples 15 and a non-looping one 40.
        if (animation.loop.isRepeatingAfterEnd() && animation.animationLength > 0.0D) {
            tick %= animation.animationLength;
        } else {
            tick = Math.min(tick, animation.animationLength);
        }

        Map<String, BoneTransform> transforms = new HashMap<>();
        for (BoneAnimation boneAnimation : animation.boneAnimations) {
            Vector3f rotation = sampleChannel(boneAnimation.rotationKeyFrames, tick);
            Vector3f position = sampleChannel(boneAnimation.positionKeyFrames, tick);
            Vector3f scale = sampleChannel(boneAnimation.scaleKeyFrames, tick);
            // Bones with none of the three channels are left out of the pose.
            if (rotation != null || position != null || scale != null) {
                transforms.put(boneAnimation.boneName, new BoneTransform(rotation, position, scale));
            }
        }
        // An empty result returns the shared EMPTY; otherwise the map is copied as unmodifiable.
        return transforms.isEmpty() ? AnimationPose.EMPTY : new AnimationPose(Map.copyOf(transforms));
    }

    private static Vector3f sampleChannel(List<BoneKeyFrame> keyFrames, double tick) {
        if (keyFrames == null || keyFrames.isEmpty()) {
            return null;
        }
        // Defaults to the last keyframe, then takes the one before the first keyframe that starts
        // after tick; with starts 0, 10, 20 and tick 14 this is the frame at 10.
        BoneKeyFrame keyFrame = keyFrames.get(keyFrames.size() - 1);
        // Index 0 is never tested, so a tick before the second start selects the first frame, and
        // a tick before that frame's own start clamps elapsed to 0.
        for (int index = 1; index < keyFrames.size(); index++) {
            BoneKeyFrame candidate = keyFrames.get(index);
            if (candidate.getStartTick() > tick) {
                keyFrame = keyFrames.get(index - 1);
                break;
            }
        }
        double elapsed = Math.max(0.0D, tick - keyFrame.getStartTick());
        // Fraction of the chosen frame already played, capped at 1: 4 ticks into an 8-tick frame
        // gives 0.5, and a frame length of zero or less gives 1.
        double progress = keyFrame.getTotalTick() <= 0.0D
            ? 1.0D
            : Math.min(1.0D, elapsed / keyFrame.getTotalTick());
        return keyFrame.getLerpPoint(null, progress);
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return;
        }
        Optional<Resource> resource = minecraft.m_91098_().m_213713_(FILE);
        if (resource.isEmpty()) {
            LOGGER.warn("未找到女仆情绪动作资源 {}", FILE);
            return;
        }
        try (InputStreamReader reader = new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            MolangParser parser = new MolangParser(Map.of());
            Map<String, JsonElement> animations = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : JsonAnimationUtils.getAnimations(root)) {
                animations.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : SOURCE_NAMES.entrySet()) {
                JsonElement source = animations.get(entry.getValue());
                // A clip absent from the file is logged and skipped, and the remaining clips still
                // load.
                if (source == null) {
                    LOGGER.warn("情绪动作资源缺少动画 {}", entry.getValue());
                    continue;
                }
                CACHE.put(entry.getKey(), JsonAnimationUtils.deserializeJsonToAnimation(
                    Map.entry(entry.getValue(), source),
                    parser
                ));
            }
        } catch (Exception exception) {
            // Drops any clips already stored, so a failure leaves CACHE empty rather than partly
            // filled.
            CACHE.clear();
            LOGGER.error("读取女仆情绪动作资源失败：{}", FILE, exception);
        }
    }

    public record AnimationPose(Map<String, BoneTransform> bones) {
        /**
         * Shared pose that sample returns when the clip is absent or no bone has any channel data.
         */
        private static final AnimationPose EMPTY = new AnimationPose(Map.of());
    }

    /**
     * Any vector can be null; sampleChannel gives null for a channel that has no keyframes.
     */
    public record BoneTransform(Vector3f rotation, Vector3f position, Vector3f scale) {}
}
