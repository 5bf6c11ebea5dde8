// Stand-in for geckolib3's BoneKeyFrame as embedded in Touhou Little Maid (not the real class): a linear segment
// from one vector to the next, starting at a tick and lasting a number of ticks.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.keyframe.bone;

import org.joml.Vector3f;

public class BoneKeyFrame {
    private final double startTick;
    private final double totalTick;
    private final Vector3f start;
    private final Vector3f end;

    public BoneKeyFrame(double startTick, double totalTick, Vector3f start, Vector3f end) {
        this.startTick = startTick;
        this.totalTick = totalTick;
        this.start = new Vector3f(start);
        this.end = new Vector3f(end);
    }

    public double getStartTick() {
        return startTick;
    }

    public double getTotalTick() {
        return totalTick;
    }

    public Vector3f getLerpPoint(Object evaluator, double percentCompleted) {
        float progress = (float) Math.max(0.0D, Math.min(1.0D, percentCompleted));
        return new Vector3f(start).lerp(end, progress);
    }
}
