// Stand-in for geckolib3's JsonAnimationUtils as embedded in Touhou Little Maid (not the real class): reads Bedrock
// animation JSON ("animations" → name → loop, animation_length in seconds, bones → rotation/position/scale given as
// one vector or as vectors by time). Times become ticks, rotations become radians, each pair of neighbouring
// keyframes becomes one linear BoneKeyFrame.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.util.json;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.ILoopType;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.bone.BoneKeyFrame;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang.MolangParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.joml.Vector3f;

public final class JsonAnimationUtils {
    private static final double TICKS_PER_SECOND = 20.0D;

    private JsonAnimationUtils() {
    }

    public static Set<Map.Entry<String, JsonElement>> getAnimations(JsonObject root) {
        return root.getAsJsonObject("animations").entrySet();
    }

    public static Animation deserializeJsonToAnimation(Map.Entry<String, JsonElement> entry, MolangParser parser) {
        JsonObject json = entry.getValue().getAsJsonObject();
        List<BoneAnimation> bones = new ArrayList<>();
        double lastKeyTick = 0.0D;
        JsonObject bonesJson = json.has("bones") ? json.getAsJsonObject("bones") : new JsonObject();
        for (Map.Entry<String, JsonElement> bone : bonesJson.entrySet()) {
            JsonObject channels = bone.getValue().getAsJsonObject();
            List<BoneKeyFrame> rotation = channel(channels.get("rotation"), parser, Math.PI / 180.0D);
            List<BoneKeyFrame> position = channel(channels.get("position"), parser, 1.0D);
            List<BoneKeyFrame> scale = channel(channels.get("scale"), parser, 1.0D);
            for (List<BoneKeyFrame> frames : List.of(rotation, position, scale)) {
                for (BoneKeyFrame frame : frames) {
                    lastKeyTick = Math.max(lastKeyTick, frame.getStartTick() + frame.getTotalTick());
                }
            }
            bones.add(new BoneAnimation(bone.getKey(), rotation, position, scale));
        }
        double length = json.has("animation_length")
                ? json.get("animation_length").getAsDouble() * TICKS_PER_SECOND : lastKeyTick;
        return new Animation(entry.getKey(), length, loopType(json.get("loop")), bones);
    }

    private static ILoopType loopType(JsonElement loop) {
        if (loop == null || loop.isJsonNull()) {
            return ILoopType.EDefaultLoopTypes.PLAY_ONCE;
        }
        if (loop.getAsJsonPrimitive().isBoolean()) {
            return loop.getAsBoolean() ? ILoopType.EDefaultLoopTypes.LOOP : ILoopType.EDefaultLoopTypes.PLAY_ONCE;
        }
        return "hold_on_last_frame".equals(loop.getAsString())
                ? ILoopType.EDefaultLoopTypes.HOLD_ON_LAST_FRAME : ILoopType.EDefaultLoopTypes.PLAY_ONCE;
    }

    private static List<BoneKeyFrame> channel(JsonElement json, MolangParser parser, double factor) {
        List<BoneKeyFrame> frames = new ArrayList<>();
        if (json == null || json.isJsonNull()) {
            return frames;
        }
        TreeMap<Double, Vector3f> points = new TreeMap<>();
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> point : json.getAsJsonObject().entrySet()) {
                JsonElement value = point.getValue().isJsonObject()
                        ? point.getValue().getAsJsonObject().get("post") : point.getValue();
                points.put(Double.parseDouble(point.getKey()) * TICKS_PER_SECOND, vector(value, parser, factor));
            }
        } else {
            points.put(0.0D, vector(json, parser, factor));
        }
        Map.Entry<Double, Vector3f> previous = Map.entry(0.0D, points.firstEntry().getValue());
        for (Map.Entry<Double, Vector3f> point : points.entrySet()) {
            if (point.getKey() > previous.getKey() || frames.isEmpty()) {
                frames.add(new BoneKeyFrame(previous.getKey(), point.getKey() - previous.getKey(),
                        previous.getValue(), point.getValue()));
            }
            previous = point;
        }
        return frames;
    }

    private static Vector3f vector(JsonElement json, MolangParser parser, double factor) {
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            return new Vector3f((float) (number(array.get(0), parser) * factor),
                    (float) (number(array.get(1), parser) * factor), (float) (number(array.get(2), parser) * factor));
        }
        float value = (float) (number(json, parser) * factor);
        return new Vector3f(value, value, value);
    }

    private static double number(JsonElement json, MolangParser parser) {
        return json.getAsJsonPrimitive().isNumber() ? json.getAsDouble() : parser.parse(json.getAsString());
    }
}
