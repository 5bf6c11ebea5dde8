/*
 * Writes a sampled emotion pose onto a maid's model bones for either a Bedrock-style model (a
 * name-to-wrapper map) or a GeckoLib model, and puts those bones back once the animation is over.
 * Both entry points ask EmotionAnimationState for the maid's active animation name and elapsed
 * ticks, then sample a pose. Bedrock models that have the five arm and head bones sample from
 * OrientalEmotionPoseLibrary; every other model samples from EmotionAnimationLibrary. Each path
 * keeps its own static record of the last maid it posed and the bone names it touched, so a later
 * reset knows which bones to restore.
 */
package com.example.maidmarriage.client;

import com.github.tartaricacid.simplebedrockmodel.client.bedrock.model.BedrockPart;
import com.github.tartaricacid.touhoulittlemaid.client.animation.script.ModelRendererWrapper;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneSnapshot;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joml.Vector3f;

public final class EmotionAnimationPoseApplier {
    /**
     * Only one maid per path is remembered. Posing a different maid overwrites this, and after
     * that the earlier maid's bones are not reset by this class when its animation ends.
     */
    private static UUID lastBedrockMaidUuid;
    private static UUID lastGeckoMaidUuid;
    /**
     * Bone names written by the last pose. An empty set means there is nothing to restore.
     */
    private static Set<String> lastBedrockBoneNames = Set.of();
    private static Set<String> lastGeckoBoneNames = Set.of();

    private EmotionAnimationPoseApplier() {
    }

    public static void applyBedrock(EntityMaid maid, HashMap<String, ModelRendererWrapper> models) {
        if (maid == null || models == null) {
            return;
        }
        String name = EmotionAnimationState.animationName(maid.m_20148_());
        // A blank name means this maid has no active animation. The bones are reset only if this
        // maid was the last one posed, and only once, because the UUID is then cleared so later
        // calls return at once.
        if (name.isBlank()) {
            if (maid.m_20148_().equals(lastBedrockMaidUuid)) {
                resetBedrockBones(models, lastBedrockBoneNames);
                lastBedrockMaidUuid = null;
                lastBedrockBoneNames = Set.of();
            }
            return;
        }
        // Recorded before the branch so that bones from either the oriental path or the general
        // path can be reset later.
        lastBedrockMaidUuid = maid.m_20148_();
        if (isOrientalBedrockModel(models)) {
            Map<String, Vector3f> sampledPose = OrientalEmotionPoseLibrary.sample(
                    name,
                    EmotionAnimationState.elapsedTicks(maid.m_20148_())
            );
            // Only the names are kept. A later reset restores offsets and scale for these bones as
            // well, even though this path writes rotation alone.
            lastBedrockBoneNames = Set.copyOf(sampledPose.keySet());
            applyOrientalBedrockPose(models, sampledPose);
            return;
        }
        EmotionAnimationLibrary.AnimationPose pose = EmotionAnimationLibrary.sample(
                name,
                EmotionAnimationState.elapsedTicks(maid.m_20148_())
        );
        // Names come from the pose, not from the bones actually found, so names with no matching
        // bone are kept too and are simply skipped again at reset.
        lastBedrockBoneNames = Set.copyOf(pose.bones().keySet());
        for (Map.Entry<String, EmotionAnimationLibrary.BoneTransform> entry : pose.bones().entrySet()) {
            // The lookup ignores underscores and case, so a pose bone "arm_left" finds a model key
            // "armLeft". Unmatched bones are skipped.
            ModelRendererWrapper bone = findBedrockBone(models, entry.getKey());
            if (bone == null) {
                continue;
            }
            EmotionAnimationLibrary.BoneTransform transform = entry.getValue();
            Vector3f rotation = transform.rotation();
            // Each channel is optional: a null vector leaves that channel at whatever value the
            // bone already holds.
            if (rotation != null) {
                bone.setRotateAngleX(rotation.x());
                bone.setRotateAngleY(rotation.y());
                bone.setRotateAngleZ(rotation.z());
            }
            Vector3f position = transform.position();
            if (position != null) {
                bone.setOffsetX(position.x());
                bone.setOffsetY(position.y());
                bone.setOffsetZ(position.z());
            }
            Vector3f scale = transform.scale();
            if (scale != null) {
                // Scale is written straight onto the underlying BedrockPart fields rather than
                // through the wrapper.
                BedrockPart renderer = bone.getModelRenderer();
                renderer.xScale = scale.x();
                renderer.yScale = scale.y();
                renderer.zScale = scale.z();
            }
        }
    }

    /**
     * Follows the same flow as applyBedrock, but with its own last-maid record and no oriental
     * branch, and all three channels go through the bone's setters.
     */
    public static void applyGecko(EntityMaid maid, AnimatedGeoModel model) {
        if (maid == null || model == null) {
            return;
        }
        String name = EmotionAnimationState.animationName(maid.m_20148_());
        if (name.isBlank()) {
            if (maid.m_20148_().equals(lastGeckoMaidUuid)) {
                resetGeckoBones(model, lastGeckoBoneNames);
                lastGeckoMaidUuid = null;
                lastGeckoBoneNames = Set.of();
            }
            return;
        }
        lastGeckoMaidUuid = maid.m_20148_();
        EmotionAnimationLibrary.AnimationPose pose = EmotionAnimationLibrary.sample(
                name,
                EmotionAnimationState.elapsedTicks(maid.m_20148_())
        );
        lastGeckoBoneNames = Set.copyOf(pose.bones().keySet());
        for (Map.Entry<String, EmotionAnimationLibrary.BoneTransform> entry : pose.bones().entrySet()) {
            AnimatedGeoBone bone = findGeckoBone(model, entry.getKey());
            if (bone == null) {
                continue;
            }
            EmotionAnimationLibrary.BoneTransform transform = entry.getValue();
            Vector3f rotation = transform.rotation();
            if (rotation != null) {
                bone.setRotation(rotation.x(), rotation.y(), rotation.z());
            }
            Vector3f position = transform.position();
            if (position != null) {
                bone.setPosition(position.x(), position.y(), position.z());
            }
            Vector3f scale = transform.scale();
            if (scale != null) {
                bone.setScale(scale.x(), scale.y(), scale.z());
            }
        }
    }

    /**
     * Restores rotation to the wrapper's initial angles, offsets to zero and scale to one,
     * regardless of which channels the pose actually set.
     */
    private static void resetBedrockBones(HashMap<String, ModelRendererWrapper> models, Set<String> boneNames) {
        for (String boneName : boneNames) {
            ModelRendererWrapper bone = findBedrockBone(models, boneName);
            if (bone == null) {
                continue;
            }
            bone.setRotateAngleX(bone.getInitRotateAngleX());
            bone.setRotateAngleY(bone.getInitRotateAngleY());
            bone.setRotateAngleZ(bone.getInitRotateAngleZ());
            bone.setOffsetX(0.0F);
            bone.setOffsetY(0.0F);
            bone.setOffsetZ(0.0F);
            BedrockPart renderer = bone.getModelRenderer();
            renderer.xScale = 1.0F;
            renderer.yScale = 1.0F;
            renderer.zScale = 1.0F;
        }
    }

    private static void resetGeckoBones(AnimatedGeoModel model, Set<String> boneNames) {
        for (String boneName : boneNames) {
            AnimatedGeoBone bone = findGeckoBone(model, boneName);
            // Bones without an initial snapshot have nothing to restore from and keep their last
            // posed values.
            if (bone == null || bone.getInitialSnapshot() == null) {
                continue;
            }
            BoneSnapshot snapshot = bone.getInitialSnapshot();
            bone.setRotation(snapshot.rotationValueX, snapshot.rotationValueY, snapshot.rotationValueZ);
            bone.setPosition(snapshot.positionOffsetX, snapshot.positionOffsetY, snapshot.positionOffsetZ);
            bone.setScale(snapshot.scaleValueX, snapshot.scaleValueY, snapshot.scaleValueZ);
        }
    }

    // Bedrock models with these bones use the oriental rotation-only pose set.
    private static boolean isOrientalBedrockModel(Map<String, ModelRendererWrapper> models) {
        // Names are matched exactly here, without the underscore and case folding used by the
        // other lookups.
        return models.containsKey("armLeft")
                && models.containsKey("armLeft2")
                && models.containsKey("armRight")
                && models.containsKey("armRight2")
                && models.containsKey("head");
    }

    private static void applyOrientalBedrockPose(HashMap<String, ModelRendererWrapper> models, Map<String, Vector3f> pose) {
        for (Map.Entry<String, Vector3f> entry : pose.entrySet()) {
            // Uses a plain map lookup, unlike findBedrockBone. Every entry's vector is treated as
            // a rotation, so a null value would fail at rotation.x().
            ModelRendererWrapper bone = models.get(entry.getKey());
            if (bone == null) {
                continue;
            }
            Vector3f rotation = entry.getValue();
            bone.setRotateAngleX(rotation.x());
            bone.setRotateAngleY(rotation.y());
            bone.setRotateAngleZ(rotation.z());
        }
    }

    /**
     * Tries the exact key first, then scans every entry and returns the first one whose normalized
     * key equals the normalized target. HashMap order is unspecified, so if two keys normalize
     * alike ("arm_left" and "ArmLeft"), which of them is returned is not fixed.
     */
    private static ModelRendererWrapper findBedrockBone(Map<String, ModelRendererWrapper> models, String boneName) {
        ModelRendererWrapper exact = models.get(boneName);
        if (exact != null) {
            return exact;
        }
        String normalized = normalize(boneName);
        for (Map.Entry<String, ModelRendererWrapper> entry : models.entrySet()) {
            if (normalize(entry.getKey()).equals(normalized)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The same two-step lookup as findBedrockBone, run against the GeckoLib model's bone map.
     */
    private static AnimatedGeoBone findGeckoBone(AnimatedGeoModel model, String boneName) {
        AnimatedGeoBone exact = model.bones().get(boneName);
        if (exact != null) {
            return exact;
        }
        String normalized = normalize(boneName);
        for (Map.Entry<String, AnimatedGeoBone> entry : model.bones().entrySet()) {
            if (normalize(entry.getKey()).equals(normalized)) {
                return entry.getValue();
            }
        }
        return null;
    }

    // Bone names are compared ignoring underscores and case.
    private static String normalize(String name) {
        // A null name becomes the empty string. Locale.ROOT keeps the lowercasing the same
        // whatever the user's locale is.
        return name == null ? "" : name.replace("_", "").toLowerCase(Locale.ROOT);
    }
}
