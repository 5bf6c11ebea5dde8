// Stand-in for Minecraft 1.20.1's net.minecraft.server.PlayerAdvancements (not the real class): the criteria a
// player has been awarded; earning an advancement is printed.
package net.minecraft.server;

import hostconsole.HostOutput;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Set<String> awarded = new HashSet<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public boolean m_135988_(Advancement advancement, String criterion) {
        if (advancement == null || !advancement.criteria().contains(criterion)
                || !awarded.add(advancement.id() + "#" + criterion)) {
            return false;
        }
        // Printed for each new criterion; Minecraft announces an advancement only after every
        // criterion is done.
        HostOutput.print("[advancement] " + player.m_36316_().getName() + " earned " + advancement.id());
        return true;
    }

    public boolean isDone(Advancement advancement) {
        return advancement.criteria().stream().allMatch(criterion -> awarded.contains(advancement.id() + "#" + criterion));
    }
}
