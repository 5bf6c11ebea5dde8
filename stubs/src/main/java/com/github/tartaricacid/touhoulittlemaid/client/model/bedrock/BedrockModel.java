// Stand-in for Touhou Little Maid's BedrockModel (not the real class): only what HeartPact's client mixin targets,
// the model's bones by name and setupAnim (m_6973_), where TLM runs the maid's animations on them.
package com.github.tartaricacid.touhoulittlemaid.client.model.bedrock;

import com.github.tartaricacid.touhoulittlemaid.client.animation.script.ModelRendererWrapper;

import java.util.HashMap;

import net.minecraft.world.entity.LivingEntity;

public class BedrockModel<T extends LivingEntity> {
    protected final HashMap<String, ModelRendererWrapper> modelMapWrapper = new HashMap<>();

    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
    }
}
