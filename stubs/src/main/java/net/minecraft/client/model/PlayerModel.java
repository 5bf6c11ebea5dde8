// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.PlayerModel (not the real class).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public PlayerModel(ModelPart root) {
        super(root);
    }
}
