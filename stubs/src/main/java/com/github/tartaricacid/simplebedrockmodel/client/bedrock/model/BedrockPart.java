// Stand-in for simplebedrockmodel's BedrockPart (not the real class): the scale of one bone.
package com.github.tartaricacid.simplebedrockmodel.client.bedrock.model;

public class BedrockPart {
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
}
