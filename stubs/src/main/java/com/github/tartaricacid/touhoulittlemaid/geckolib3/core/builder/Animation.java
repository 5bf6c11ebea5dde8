// Stand-in for geckolib3's Animation as embedded in Touhou Little Maid (not the real class): a parsed animation,
// its length in ticks, loop type and bone channels.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.BoneAnimation;

import java.util.List;

public class Animation {
    public final String animationName;
    public final double animationLength;
    public final ILoopType loop;
    public final List<BoneAnimation> boneAnimations;

    public Animation(String animationName, double animationLength, ILoopType loop, List<BoneAnimation> boneAnimations) {
        this.animationName = animationName;
        this.animationLength = animationLength;
        this.loop = loop;
        this.boneAnimations = List.copyOf(boneAnimations);
    }
}
