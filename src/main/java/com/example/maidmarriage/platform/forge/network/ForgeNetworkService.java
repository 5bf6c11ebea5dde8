/*
 * Carries registered semantic messages over one Forge channel by wrapping each encoded message in
 * a generic envelope holding its id, protocol version and bytes. On send, the message's
 * registration is looked up and checked for direction, version and class, then its codec turns it
 * into bytes inside a serverbound or clientbound envelope. On receive, the envelope is decoded in
 * the same field order, checked again against the registration, decoded by the codec and handed to
 * the registration's handler with a context. The static registration catalog is shared by every
 * instance. bootstrapTransport must run before any send so the channel knows both envelope types.
 */
package com.example.maidmarriage.platform.forge.network;

import com.example.maidmarriage.api.ApiVersion;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.network.ModNetworking;
import com.example.maidmarriage.platform.network.MessageContext;
import com.example.maidmarriage.platform.network.MessageRegistration;
import com.example.maidmarriage.platform.network.MessageRegistrationCatalog;
import com.example.maidmarriage.platform.network.NetworkService;
import com.example.maidmarriage.platform.network.SemanticMessage;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ForgeNetworkService implements NetworkService {
    /**
     * The two envelope types need distinct ids on the shared channel; these are the only ids this
     * class registers.
     */
    private static final int SERVERBOUND_DISCRIMINATOR = 30_000;
    private static final int CLIENTBOUND_DISCRIMINATOR = 30_001;
    /**
     * Upper bound on codec output in bytes (1024 × 1024). It is checked on send and passed as the
     * read limit on receive, so a 1,048,576-byte payload passes and 1,048,577 is rejected.
     */
    private static final int MAX_PAYLOAD_BYTES = 1_048_576;

    /**
     * Static, so registrations made through any instance are visible to the static receive
     * handlers.
     */
    private static final MessageRegistrationCatalog REGISTRATIONS = new MessageRegistrationCatalog();
    /**
     * Guards channel registration so it happens only once.
     */
    private static final AtomicBoolean TRANSPORT_REGISTERED = new AtomicBoolean();

    /**
     * Registers both envelope types on ModNetworking.CHANNEL. compareAndSet lets exactly one
     * caller through, even when callers race, and every later call returns at once.
     */
    public static void bootstrapTransport() {
        if (!TRANSPORT_REGISTERED.compareAndSet(false, true)) {
            return;
        }
        ModNetworking.CHANNEL.messageBuilder(
                        ServerboundEnvelope.class,
                        SERVERBOUND_DISCRIMINATOR,
                        NetworkDirection.PLAY_TO_SERVER
                )
                .encoder(ServerboundEnvelope::encode)
                .decoder(ServerboundEnvelope::decode)
                .consumerMainThread(ForgeNetworkService::handleServerbound)
                .add();
        // Clientbound mirror of the serverbound registration above, differing only in record type,
        // id, direction and handler.
        ModNetworking.CHANNEL.messageBuilder(
                        ClientboundEnvelope.class,
                        CLIENTBOUND_DISCRIMINATOR,
                        NetworkDirection.PLAY_TO_CLIENT
                )
                .encoder(ClientboundEnvelope::encode)
                .decoder(ClientboundEnvelope::decode)
                .consumerMainThread(ForgeNetworkService::handleClientbound)
                .add();
    }

    @Override
    public <T extends SemanticMessage> void register(MessageRegistration<T> registration) {
        // Registrations are keyed in the catalog by id; what happens with a duplicate id is
        // decided by MessageRegistrationCatalog.
        REGISTRATIONS.register(Objects.requireNonNull(registration, "registration"));
    }

    @Override
    public void sendToServer(SemanticMessage message) {
        MessageRegistration<SemanticMessage> registration = requireRegistration(
                message,
                com.example.maidmarriage.platform.network.NetworkDirection.CLIENT_TO_SERVER
        );
        ModNetworking.CHANNEL.sendToServer(new ServerboundEnvelope(encode(registration, message)));
    }

    @Override
    public void sendToPlayer(UUID playerId, SemanticMessage message) {
        Objects.requireNonNull(playerId, "playerId");
        MessageRegistration<SemanticMessage> registration = requireRegistration(
                message,
                com.example.maidmarriage.platform.network.NetworkDirection.SERVER_TO_CLIENT
        );
        // Looks up the target on the running server; requireServer throws if no server is running,
        // and a null result is treated as the player being offline.
        ServerPlayer player = requireServer().m_6846_().m_11259_(playerId);
        if (player == null) {
            throw new IllegalStateException("Cannot send semantic message to offline player: " + playerId);
        }
        // The supplier captures the player found above, so the packet goes to that connection
        // only.
        ModNetworking.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundEnvelope(encode(registration, message))
        );
    }

    @Override
    public void broadcast(SemanticMessage message) {
        MessageRegistration<SemanticMessage> registration = requireRegistration(
                message,
                com.example.maidmarriage.platform.network.NetworkDirection.SERVER_TO_CLIENT
        );
        // Sends one envelope to every connected player, built after the same registration checks
        // and size limit as sendToPlayer.
        ModNetworking.CHANNEL.send(
                PacketDistributor.ALL.noArg(),
                new ClientboundEnvelope(encode(registration, message))
        );
    }

    /**
     * Called through consumerMainThread for envelopes coming from a client. The sender may be
     * absent, in which case senderId is empty and the context reports an unauthenticated
     * connection.
     */
    private static void handleServerbound(
            ServerboundEnvelope envelope,
            Supplier<NetworkEvent.Context> contextSupplier
    ) {
        NetworkEvent.Context forgeContext = contextSupplier.get();
        ServerPlayer sender = forgeContext.getSender();
        dispatch(
                envelope.payload(),
                com.example.maidmarriage.platform.network.NetworkDirection.CLIENT_TO_SERVER,
                new ForgeMessageContext(
                        com.example.maidmarriage.platform.network.NetworkDirection.CLIENT_TO_SERVER,
                        Optional.ofNullable(sender).map(Entity::m_20148_),
                        forgeContext::enqueueWork,
                        sender != null
                )
        );
        // Any exception from dispatch leaves this method before this line, so the packet is marked
        // handled only after a successful dispatch.
        forgeContext.setPacketHandled(true);
    }

    /**
     * Clientbound envelopes have no sender entity. The context therefore carries an empty sender
     * and marks the connection authenticated.
     */
    private static void handleClientbound(
            ClientboundEnvelope envelope,
            Supplier<NetworkEvent.Context> contextSupplier
    ) {
        NetworkEvent.Context forgeContext = contextSupplier.get();
        dispatch(
                envelope.payload(),
                com.example.maidmarriage.platform.network.NetworkDirection.SERVER_TO_CLIENT,
                new ForgeMessageContext(
                        com.example.maidmarriage.platform.network.NetworkDirection.SERVER_TO_CLIENT,
                        Optional.empty(),
                        forgeContext::enqueueWork,
                        true
                )
        );
        forgeContext.setPacketHandled(true);
    }

    /**
     * Receive-side checks. The id must be registered, registered for the direction the envelope
     * arrived on, and the sent protocol version must equal the registered one. Each failure throws
     * IllegalStateException before the codec sees any bytes.
     */
    private static void dispatch(
            EnvelopePayload payload,
            com.example.maidmarriage.platform.network.NetworkDirection direction,
            MessageContext context
    ) {
        MessageRegistration<?> registration = REGISTRATIONS.find(payload.messageId())
                .orElseThrow(() -> new IllegalStateException(
                        "Unknown semantic message: " + payload.messageId()
                ));
        if (registration.direction() != direction) {
            throw new IllegalStateException("Semantic message direction mismatch: " + payload.messageId());
        }
        if (!registration.protocolVersion().equals(payload.protocolVersion())) {
            throw new IllegalStateException(
                    "Semantic message protocol mismatch for " + payload.messageId()
            );
        }
        // A separate generic method binds the wildcard to T so the decoded message and handler
        // share one type.
        dispatchTyped(registration, payload.payload(), context);
    }

    private static <T extends SemanticMessage> void dispatchTyped(
            MessageRegistration<T> registration,
            byte[] payload,
            MessageContext context
    ) {
        // payload() already returns a copy; cloning again gives the codec a private array.
        T message = registration.codec().decode(payload.clone());
        if (!registration.messageType().isInstance(message)) {
            throw new IllegalStateException(
                    "Semantic codec returned the wrong type for " + registration.id()
            );
        }
        // Guards against a codec that builds a message reporting a different id than the
        // registration it was found under.
        if (!registration.id().equals(message.messageType())) {
            throw new IllegalStateException(
                    "Decoded semantic message ID differs from registration: " + registration.id()
            );
        }
        registration.handler().handle(message, context);
    }

    /**
     * Send-side counterpart of dispatch. An unknown id throws IllegalStateException, while a wrong
     * direction, version or class throws IllegalArgumentException. All checks run before any
     * encoding happens.
     */
    private static MessageRegistration<SemanticMessage> requireRegistration(
            SemanticMessage message,
            com.example.maidmarriage.platform.network.NetworkDirection direction
    ) {
        Objects.requireNonNull(message, "message");
        MessageRegistration<?> registration = REGISTRATIONS.find(message.messageType())
                .orElseThrow(() -> new IllegalStateException(
                        "Semantic message is not registered: " + message.messageType()
                ));
        if (registration.direction() != direction) {
            throw new IllegalArgumentException(
                    "Semantic message has wrong direction: " + message.messageType()
            );
        }
        if (!registration.protocolVersion().equals(message.protocolVersion())) {
            throw new IllegalArgumentException(
                    "Semantic message protocol differs from registration: " + message.messageType()
            );
        }
        if (!registration.messageType().isInstance(message)) {
            throw new IllegalArgumentException(
                    "Semantic message type differs from registration: " + message.messageType()
            );
        }
        // The cast is unchecked because of generic erasure. The isInstance check above ensures
        // that the message being sent belongs to the registration's class.
        @SuppressWarnings("unchecked")
        MessageRegistration<SemanticMessage> typed = (MessageRegistration<SemanticMessage>) registration;
        return typed;
    }

    private static EnvelopePayload encode(
            MessageRegistration<SemanticMessage> registration,
            SemanticMessage message
    ) {
        // The size check runs on the encoded bytes, so the limit covers codec output and not the
        // envelope header.
        byte[] payload = registration.codec().encode(message);
        if (payload.length > MAX_PAYLOAD_BYTES) {
            throw new IllegalArgumentException(
                    "Semantic message exceeds maximum payload size: " + registration.id()
            );
        }
        // The id and version come from the registration, not the message; requireRegistration has
        // already checked that they agree.
        return new EnvelopePayload(registration.id(), registration.protocolVersion(), payload);
    }

    /**
     * Used only for player lookup in sendToPlayer; a missing server becomes an
     * IllegalStateException instead of a null.
     */
    private static MinecraftServer requireServer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("Minecraft server is not running");
        }
        return server;
    }

    /**
     * Field order is id string, major, minor, patch, then the byte array. decodePayload must read
     * them in exactly this order.
     */
    private static void encodePayload(EnvelopePayload payload, FriendlyByteBuf buffer) {
        buffer.m_130072_(payload.messageId().toString(), 256);
        buffer.m_130130_(payload.protocolVersion().major());
        buffer.m_130130_(payload.protocolVersion().minor());
        buffer.m_130130_(payload.protocolVersion().patch());
        buffer.m_130087_(payload.payload());
    }

    /**
     * Reads fields in the order encodePayload writes them. The Java argument order of the three
     * reads fixes which value becomes major, minor and patch.
     */
    private static EnvelopePayload decodePayload(FriendlyByteBuf buffer) {
        NamespacedId messageId = NamespacedId.parse(buffer.m_130136_(256));
        ApiVersion protocolVersion = new ApiVersion(
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_()
        );
        // The payload read uses the same byte limit as the send-side check.
        byte[] payload = buffer.m_130101_(MAX_PAYLOAD_BYTES);
        return new EnvelopePayload(messageId, protocolVersion, payload);
    }

    /**
     * Copies the byte array both on construction and on access, so neither callers nor the codec
     * can change the bytes another holder sees.
     */
    private record EnvelopePayload(
            NamespacedId messageId,
            ApiVersion protocolVersion,
            byte[] payload
    ) {
        private EnvelopePayload {
            Objects.requireNonNull(messageId, "messageId");
            Objects.requireNonNull(protocolVersion, "protocolVersion");
            payload = Objects.requireNonNull(payload, "payload").clone();
        }

        @Override
        public byte[] payload() {
            return payload.clone();
        }
    }

    /**
     * Typed wrappers exist so each direction can be registered on the channel under its own class
     * and id; the serverbound and clientbound records differ only in type.
     */
    private record ServerboundEnvelope(EnvelopePayload payload) {
        private ServerboundEnvelope {
            Objects.requireNonNull(payload, "payload");
        }

        private static void encode(ServerboundEnvelope envelope, FriendlyByteBuf buffer) {
            encodePayload(envelope.payload, buffer);
        }

        private static ServerboundEnvelope decode(FriendlyByteBuf buffer) {
            return new ServerboundEnvelope(decodePayload(buffer));
        }
    }

    private record ClientboundEnvelope(EnvelopePayload payload) {
        private ClientboundEnvelope {
            Objects.requireNonNull(payload, "payload");
        }

        private static void encode(ClientboundEnvelope envelope, FriendlyByteBuf buffer) {
            encodePayload(envelope.payload, buffer);
        }

        private static ClientboundEnvelope decode(FriendlyByteBuf buffer) {
            return new ClientboundEnvelope(decodePayload(buffer));
        }
    }

    /**
     * Context handed to handlers. mainThreadExecutor forwards tasks to the Forge context's
     * enqueueWork, and only the sender id may be empty.
     */
    private record ForgeMessageContext(
            com.example.maidmarriage.platform.network.NetworkDirection direction,
            Optional<UUID> senderId,
            Executor mainThreadExecutor,
            boolean isConnectionAuthenticated
    ) implements MessageContext {
        private ForgeMessageContext {
            Objects.requireNonNull(direction, "direction");
            Objects.requireNonNull(senderId, "senderId");
            Objects.requireNonNull(mainThreadExecutor, "mainThreadExecutor");
        }
    }
}
