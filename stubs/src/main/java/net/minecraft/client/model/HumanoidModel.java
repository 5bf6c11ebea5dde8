// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.HumanoidModel (not the real class): the six parts.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart f_102808_ = new ModelPart();
    public final ModelPart f_102810_ = new ModelPart();
    public final ModelPart f_102811_ = new ModelPart();
    public final ModelPart f_102812_ = new ModelPart();
    public final ModelPart f_102813_ = new ModelPart();
    public final ModelPart f_102814_ = new ModelPart();

    /**
     * Ignores root here; Minecraft takes the model parts from its children.
     */
    public HumanoidModel(ModelPart root) {
    }
}
