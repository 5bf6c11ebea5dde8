// Stand-in for geckolib3's BoneAnimation as embedded in Touhou Little Maid (not the real class).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.bone.BoneKeyFrame;

import java.util.List;

public class BoneAnimation {
    public final String boneName;
    public final List<BoneKeyFrame> rotationKeyFrames;
    public final List<BoneKeyFrame> positionKeyFrames;
    public final List<BoneKeyFrame> scaleKeyFrames;

    public BoneAnimation(String boneName, List<BoneKeyFrame> rotationKeyFrames, List<BoneKeyFrame> positionKeyFrames,
                         List<BoneKeyFrame> scaleKeyFrames) {
        this.boneName = boneName;
        this.rotationKeyFrames = List.copyOf(rotationKeyFrames);
        this.positionKeyFrames = List.copyOf(positionKeyFrames);
        this.scaleKeyFrames = List.copyOf(scaleKeyFrames);
    }
}
