// Part of the stand-in host console (not Minecraft or Forge): the commands that act on this mod's own messages
// and state, as a player's client or the game would.
package hostconsole;

import com.example.maidmarriage.compat.MaidMoodManager;
import com.example.maidmarriage.data.PlayerFamilySavedData;
import com.example.maidmarriage.network.ModNetworking;
import com.example.maidmarriage.network.payload.SubmitPlayerRomanceRhythmPayload;
import com.example.maidmarriage.network.payload.ToggleHugPosePayload;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

final class ModCommands {
    private ModCommands() {
    }

    static void addTo(HostConsole console) {
        console.command("send", args -> send(console, HostConsole.arg(args, 0), HostConsole.arg(args, 1), args));
        console.command("hurt", args -> {
            if (!(console.entity(HostConsole.arg(args, 0)) instanceof LivingEntity target)) {
                throw new IllegalArgumentException(args[0] + " cannot be hurt");
            }
            target.m_6469_(new DamageSource(console.entity(HostConsole.arg(args, 1))),
                    HostConsole.integer(HostConsole.arg(args, 2)));
        });
        console.command("bauble", args -> {
            EntityMaid maid = console.maid(HostConsole.arg(args, 0));
            String itemId = HostConsole.arg(args, 1);
            Item item = itemId.equals("none") ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
            if (item == null && !itemId.equals("none")) {
                throw new IllegalArgumentException("unknown item: " + itemId);
            }
            maid.getMaidBauble().setStackInSlot(0, item == null ? ItemStack.EMPTY : new ItemStack(item));
            HostOutput.print("[bauble] " + maid.m_5446_().getString() + " wears " + maid.getMaidBauble().getStackInSlot(0));
        });
        console.command("maidstate", args -> maidState(console.maid(HostConsole.arg(args, 0)),
                HostConsole.arg(args, 1), HostConsole.arg(args, 2)));
    }

    /** Prints the players' family records as the mod saves them. */
    static void inspectFamily(HostConsole console) {
        HostOutput.print("[family] " + PlayerFamilySavedData.get(console.server().m_129783_()).m_7176_(new CompoundTag()));
    }

    /** Sends a serverbound message from that player's client. */
    private static void send(HostConsole console, String playerName, String message, String[] args) {
        ServerPlayer player = console.player(playerName);
        switch (message) {
            case "hug" -> asClientOf(player, () -> ModNetworking.CHANNEL.sendToServer(new ToggleHugPosePayload(
                    console.maid(HostConsole.arg(args, 2)).m_20148_(), args.length > 3 && args[3].equals("story"))));
            case "rhythm" -> asClientOf(player, () -> ModNetworking.CHANNEL.sendToServer(new SubmitPlayerRomanceRhythmPayload(
                    UUID.fromString(HostConsole.arg(args, 2)), Float.parseFloat(HostConsole.arg(args, 3)))));
            default -> throw new IllegalArgumentException("unknown message: " + message);
        }
    }

    static void asClientOf(ServerPlayer player, Runnable action) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer previous = minecraft.f_91074_;
        if (previous != null && previous.m_20148_().equals(player.m_20148_())) {
            action.run();
            return;
        }
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, new GameProfile(player.m_20148_(),
                player.m_36316_().getName()));
        try {
            action.run();
        } finally {
            minecraft.f_91074_ = previous;
        }
    }

    private static void maidState(EntityMaid maid, String what, String value) {
        Consumer<Boolean> flag = switch (what) {
            case "work" -> on -> maid.setScheduleDetail(on ? Activity.f_37980_ : Activity.IDLE);
            case "sit" -> maid::m_21837_;
            case "sleep" -> maid::setSleeping;
            default -> null;
        };
        if (flag != null) {
            flag.accept(Boolean.parseBoolean(value));
        } else if (what.equals("favor")) {
            int target = HostConsole.integer(value);
            int current = maid.getFavorability();
            if (target >= current) {
                maid.getFavorabilityManager().add(target - current);
            } else {
                maid.getFavorabilityManager().reduceWithoutLevel(current - target);
            }
        } else if (what.equals("mood")) {
            MaidMoodManager.ensureDailyMood(maid);
            MaidMoodManager.addMood(maid, HostConsole.integer(value) - MaidMoodManager.value(maid));
        } else {
            throw new IllegalArgumentException("unknown maid state: " + what);
        }
        HostOutput.print("[maidstate] " + maid.m_5446_().getString() + " " + what + " = " + value);
    }
}
