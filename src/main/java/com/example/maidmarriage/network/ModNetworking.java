/*
 * Registers one Forge SimpleChannel carrying seven message types, and holds both the server's send
 * methods and the handlers each side runs when a message arrives. Each send method picks who
 * receives the message: every connected player for intimacy state, one player for the rhythm start
 * and the guide, and the players tracking a maid for favorability effects. Every handler hands its
 * work to enqueueWork and then marks the packet handled. The client-bound handlers update client
 * state or open screens. The server-bound handlers act only when the context has a sending player.
 * register must run before the send methods are used, because the channel knows a message class
 * only after that builder's add.
 */
package com.example.maidmarriage.network;

import com.example.maidmarriage.client.FavorabilityPopupClient;
import com.example.maidmarriage.client.LapPillowClientState;
import com.example.maidmarriage.client.MaidMarriageGuideClient;
import com.example.maidmarriage.client.PlayerRomanceRhythmScreen;
import com.example.maidmarriage.compat.MaidHugManager;
import com.example.maidmarriage.compat.PetHeadManager;
import com.example.maidmarriage.compat.PlayerRomanceRhythmManager;
import com.example.maidmarriage.compat.YsmActionStateProvider;
import com.example.maidmarriage.network.payload.FavorabilityEffectPayload;
import com.example.maidmarriage.network.payload.IntimacyStatePayload;
import com.example.maidmarriage.network.payload.MaidActionKeyPayload;
import com.example.maidmarriage.network.payload.OpenGuidePayload;
import com.example.maidmarriage.network.payload.StartPlayerRomanceRhythmPayload;
import com.example.maidmarriage.network.payload.SubmitPlayerRomanceRhythmPayload;
import com.example.maidmarriage.network.payload.ToggleHugPosePayload;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's channel. Forge sends only the low byte of a discriminator, so ours stay clear of 48 and 49, the low
 * bytes of the platform envelopes that ForgeNetworkService registers as 30000 and 30001.
 */
public final class ModNetworking {
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The channel's id is maidmarriage:main. Client and server each accept the other only if the
     * version it reports equals PROTOCOL_VERSION. A peer that reports another string, or lacks
     * this channel, is therefore refused the connection.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("maidmarriage", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    private ModNetworking() {
    }

    /**
     * Discriminators 0 to 6 are given by hand here and must match on both sides, because a packet
     * carries only the index and not the class name. Renumbering a message breaks any peer built
     * with the old numbers, even when the version string still matches.
     */
    public static void register() {
        CHANNEL.messageBuilder(FavorabilityEffectPayload.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(FavorabilityEffectPayload::encode)
                .decoder(FavorabilityEffectPayload::decode)
                .consumerMainThread(ModNetworking::handleFavorabilityEffect)
                .add();
        CHANNEL.messageBuilder(StartPlayerRomanceRhythmPayload.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StartPlayerRomanceRhythmPayload::encode)
                .decoder(StartPlayerRomanceRhythmPayload::decode)
                .consumerMainThread(ModNetworking::handleStartRhythm)
                .add();
        CHANNEL.messageBuilder(ToggleHugPosePayload.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ToggleHugPosePayload::encode)
                .decoder(ToggleHugPosePayload::decode)
                .consumerMainThread(ModNetworking::handleToggleHugPose)
                .add();
        CHANNEL.messageBuilder(SubmitPlayerRomanceRhythmPayload.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SubmitPlayerRomanceRhythmPayload::encode)
                .decoder(SubmitPlayerRomanceRhythmPayload::decode)
                .consumerMainThread(ModNetworking::handleSubmitRhythmScore)
                .add();
        CHANNEL.messageBuilder(IntimacyStatePayload.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(IntimacyStatePayload::encode)
                .decoder(IntimacyStatePayload::decode)
                .consumerMainThread(ModNetworking::handleIntimacyState)
                .add();
        CHANNEL.messageBuilder(MaidActionKeyPayload.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder(MaidActionKeyPayload::encode)
                .decoder(MaidActionKeyPayload::decode)
                .consumerMainThread(ModNetworking::handleMaidActionKey)
                .add();
        // OpenGuidePayload has no fields, so the encoder writes nothing and the decoder builds a
        // new instance. The discriminator alone tells the client to open the guide.
        CHANNEL.messageBuilder(OpenGuidePayload.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((payload, buf) -> { })
                .decoder(buf -> new OpenGuidePayload())
                .consumerMainThread((payload, context) -> {
                    context.get().enqueueWork(MaidMarriageGuideClient::openGuide);
                    context.get().setPacketHandled(true);
                })
                .add();
    }

    /**
     * Sent to every connected player, not only to those near a maid. Each client therefore
     * receives the full hug, lap-rest and action state in one packet.
     */
    public static void sendIntimacyState(IntimacyStatePayload payload) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), payload);
    }

    /**
     * The three parts go to their client holders in one queued task, in order: hug poses first,
     * then resting players, then maid actions.
     */
    private static void handleIntimacyState(IntimacyStatePayload payload, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            MaidHugManager.applyClientHugPoses(payload.huggingPlayers());
            LapPillowClientState.update(payload.restingPlayers());
            YsmActionStateProvider.update(payload.maidActions());
        });
        context.get().setPacketHandled(true);
    }

    public static void sendStartPlayer(ServerPlayer player, StartPlayerRomanceRhythmPayload payload) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
    }

    public static void sendOpenGuide(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenGuidePayload());
    }

    /**
     * TRACKING_ENTITY reaches only players whose clients track the maid. A player out of tracking
     * range sees no popup.
     */
    public static void sendFavorabilityEffect(EntityMaid maid, FavorabilityEffectPayload payload) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> maid), payload);
    }

    /**
     * A packet with no sending player, or with a null maid id, queues no work but is still marked
     * handled.
     */
    private static void handleToggleHugPose(ToggleHugPosePayload payload, Supplier<NetworkEvent.Context> context) {
        ServerPlayer sender = context.get().getSender();
        if (sender != null && payload.maidUuid() != null) {
            context.get().enqueueWork(() ->
                    MaidHugManager.handleHugPoseToggle(sender, payload.maidUuid(), payload.storyTriggered()));
        }
        context.get().setPacketHandled(true);
    }

    private static void handleStartRhythm(StartPlayerRomanceRhythmPayload payload,
                                          Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> PlayerRomanceRhythmScreen.open(payload));
        context.get().setPacketHandled(true);
    }

    /**
     * One key packet serves two keys: petHead true routes to PetHeadManager, and false routes to
     * the hug interaction toggle.
     */
    private static void handleMaidActionKey(MaidActionKeyPayload payload, Supplier<NetworkEvent.Context> context) {
        ServerPlayer sender = context.get().getSender();
        if (sender != null) {
            context.get().enqueueWork(() -> {
                if (payload.petHead()) {
                    PetHeadManager.handlePetHeadRequest(sender, payload.maidUuid());
                } else {
                    MaidHugManager.handleInteractionToggle(sender, payload.maidUuid());
                }
            });
        }
        context.get().setPacketHandled(true);
    }

    private static void handleSubmitRhythmScore(SubmitPlayerRomanceRhythmPayload payload,
                                                Supplier<NetworkEvent.Context> context) {
        ServerPlayer sender = context.get().getSender();
        // Without a sender the packet did not come from a connected player, so the score is
        // ignored.
        if (sender != null) {
            context.get().enqueueWork(() ->
                    PlayerRomanceRhythmManager.submitScore(sender, payload.matchId(), payload.score()));
        }
        context.get().setPacketHandled(true);
    }

    /**
     * delta is passed on as sent, so a negative change reaches the popup unchanged.
     */
    private static void handleFavorabilityEffect(FavorabilityEffectPayload payload, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> FavorabilityPopupClient.show(payload.maidUuid(), payload.delta()));
        context.get().setPacketHandled(true);
    }
}
