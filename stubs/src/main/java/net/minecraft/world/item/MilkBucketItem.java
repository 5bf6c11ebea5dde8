// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.MilkBucketItem (not the real class): using it drinks
// it at once, which clears the drinker's effects and uses up the bucket.
package net.minecraft.world.item;

import hostconsole.HostOutput;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.m_5776_()) {
            player.m_21219_();
            stack.m_41774_(1);
            HostOutput.print("[drink] " + player.m_5446_().getString() + " drinks " + this + "; effects cleared");
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
