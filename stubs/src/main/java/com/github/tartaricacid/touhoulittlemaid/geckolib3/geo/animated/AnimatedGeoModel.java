// Stand-in for geckolib3's AnimatedGeoModel as embedded in Touhou Little Maid (not the real class): bones by name.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated;

import java.util.Map;

public class AnimatedGeoModel {
    private final Map<String, AnimatedGeoBone> bones;

    public AnimatedGeoModel(Map<String, AnimatedGeoBone> bones) {
        this.bones = bones;
    }

    public Map<String, AnimatedGeoBone> bones() {
        return bones;
    }
}
