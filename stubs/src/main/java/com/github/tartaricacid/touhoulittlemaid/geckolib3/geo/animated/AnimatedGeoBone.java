// Stand-in for geckolib3's AnimatedGeoBone as embedded in Touhou Little Maid (not the real class): a bone's current
// position, rotation and scale and the snapshot it started from.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.snapshot.BoneSnapshot;

import org.joml.Vector3f;

public class AnimatedGeoBone {
    private final BoneSnapshot initialSnapshot;
    private final Vector3f position = new Vector3f();
    private final Vector3f rotation = new Vector3f();
    private final Vector3f scale = new Vector3f(1.0F, 1.0F, 1.0F);

    public AnimatedGeoBone(BoneSnapshot initialSnapshot) {
        this.initialSnapshot = initialSnapshot;
        setPosition(initialSnapshot.positionOffsetX, initialSnapshot.positionOffsetY, initialSnapshot.positionOffsetZ);
        setRotation(initialSnapshot.rotationValueX, initialSnapshot.rotationValueY, initialSnapshot.rotationValueZ);
        setScale(initialSnapshot.scaleValueX, initialSnapshot.scaleValueY, initialSnapshot.scaleValueZ);
    }

    public BoneSnapshot getInitialSnapshot() {
        return initialSnapshot;
    }

    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
    }

    public void setRotation(float x, float y, float z) {
        rotation.set(x, y, z);
    }

    public void setScale(float x, float y, float z) {
        scale.set(x, y, z);
    }

    public Vector3f position() {
        return new Vector3f(position);
    }

    public Vector3f rotation() {
        return new Vector3f(rotation);
    }

    public Vector3f scale() {
        return new Vector3f(scale);
    }
}
