// Stand-in for geckolib3's BoneSnapshot as embedded in Touhou Little Maid (not the real class).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot;

public class BoneSnapshot {
    public float positionOffsetX;
    public float positionOffsetY;
    public float positionOffsetZ;
    public float rotationValueX;
    public float rotationValueY;
    public float rotationValueZ;
    public float scaleValueX = 1.0F;
    public float scaleValueY = 1.0F;
    public float scaleValueZ = 1.0F;
}
