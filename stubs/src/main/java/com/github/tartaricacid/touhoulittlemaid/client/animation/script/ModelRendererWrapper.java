// Stand-in for Touhou Little Maid's ModelRendererWrapper (not the real class): one Bedrock bone's rotation and
// offset, with the rotation it started from.
package com.github.tartaricacid.touhoulittlemaid.client.animation.script;

import com.github.tartaricacid.simplebedrockmodel.client.bedrock.model.BedrockPart;

public class ModelRendererWrapper {
    private final BedrockPart modelRenderer;
    private final float initRotateAngleX;
    private final float initRotateAngleY;
    private final float initRotateAngleZ;
    private float rotateAngleX;
    private float rotateAngleY;
    private float rotateAngleZ;
    private float offsetX;
    private float offsetY;
    private float offsetZ;

    public ModelRendererWrapper(BedrockPart modelRenderer, float initX, float initY, float initZ) {
        this.modelRenderer = modelRenderer;
        this.initRotateAngleX = initX;
        this.initRotateAngleY = initY;
        this.initRotateAngleZ = initZ;
        this.rotateAngleX = initX;
        this.rotateAngleY = initY;
        this.rotateAngleZ = initZ;
    }

    public BedrockPart getModelRenderer() {
        return modelRenderer;
    }

    public float getInitRotateAngleX() {
        return initRotateAngleX;
    }

    public float getInitRotateAngleY() {
        return initRotateAngleY;
    }

    public float getInitRotateAngleZ() {
        return initRotateAngleZ;
    }

    public float getRotateAngleX() {
        return rotateAngleX;
    }

    public float getRotateAngleY() {
        return rotateAngleY;
    }

    public float getRotateAngleZ() {
        return rotateAngleZ;
    }

    public void setRotateAngleX(float value) {
        rotateAngleX = value;
    }

    public void setRotateAngleY(float value) {
        rotateAngleY = value;
    }

    public void setRotateAngleZ(float value) {
        rotateAngleZ = value;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetZ() {
        return offsetZ;
    }

    public void setOffsetX(float value) {
        offsetX = value;
    }

    public void setOffsetY(float value) {
        offsetY = value;
    }

    public void setOffsetZ(float value) {
        offsetZ = value;
    }
}
