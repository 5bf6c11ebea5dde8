// Stand-in for Touhou Little Maid's task data registration (not the real class): add-ons register their maid data
// keys here from their extension's registerTaskData.
package com.github.tartaricacid.touhoulittlemaid.api.entity.data;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class TaskDataRegister {
    private static final Map<ResourceLocation, TaskDataKey<?>> KEYS = new LinkedHashMap<>();

    public <T> TaskDataKey<T> register(ResourceLocation key, Codec<T> codec) {
        if (KEYS.containsKey(key)) {
            throw new IllegalArgumentException("Task data key already registered: " + key);
        }
        TaskDataKey<T> dataKey = new TaskDataKey<>() {
            @Override
            public ResourceLocation getKey() {
                return key;
            }

            @Override
            public Codec<T> getCodec() {
                return codec;
            }

            @Override
            public String toString() {
                return key.toString();
            }
        };
        KEYS.put(key, dataKey);
        return dataKey;
    }

    public static TaskDataKey<?> find(ResourceLocation key) {
        return KEYS.get(key);
    }
}
