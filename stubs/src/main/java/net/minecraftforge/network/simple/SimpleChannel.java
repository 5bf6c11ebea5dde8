// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel (not the real class). Each message is
// encoded to bytes behind its discriminator, of which only the low byte is sent as in Forge, then decoded by the
// registration that byte names and handed to the other side's handler. Clientbound messages are printed for every
// recipient and handled by the console's own client when it plays that player; serverbound ones come from the
// console's client player, who is the handler's getSender().
package net.minecraftforge.network.simple;

import hostconsole.HostOutput;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Registration<?>> byDiscriminator = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** One line per registered message: channel, discriminator, type and direction. */
    public java.util.List<String> describeMessages() {
        return byDiscriminator.values().stream()
                .sorted(java.util.Comparator.comparingInt(Registration::index))
                .map(registration -> name + " #" + registration.index + " " + registration.type.getSimpleName()
                        + " (" + registration.direction + ")")
                .toList();
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            // Each recipient triggers a fresh encode and decode, and a matching client handler
            // runs before send returns; Forge writes to each connection and the client handles it
            // later.
            Object decoded = transfer(message, NetworkDirection.PLAY_TO_CLIENT);
            HostOutput.print("[net -> " + player.m_36316_().getName() + "] " + describe(decoded));
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft != null && minecraft.f_91074_ != null
                    && minecraft.f_91074_.m_20148_().equals(player.m_20148_())) {
                handle(decoded, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
            }
        }
    }

    public <M> void sendToServer(M message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null) {
            throw new IllegalStateException("No client player to send from");
        }
        // The sender is found in the server's player list by the client player's UUID, and the
        // server handler runs synchronously; Forge only queues the packet on the client
        // connection.
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        Object decoded = transfer(message, NetworkDirection.PLAY_TO_SERVER);
        HostOutput.print("[net " + minecraft.f_91074_.m_36316_().getName() + " -> server] " + describe(decoded));
        handle(decoded, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    private Object transfer(Object message, NetworkDirection direction) {
        Registration<?> registration = byType.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        if (registration.direction != null && registration.direction != direction) {
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " cannot be sent " + direction);
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        out.writeByte(registration.index & 0xFF);
        registration.encodeUnchecked(message, out);
        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        Registration<?> receiver = byDiscriminator.get((int) in.readUnsignedByte());
        if (receiver == null) {
            throw new IllegalStateException("Unknown discriminator on " + name);
        }
        Object decoded = receiver.decoder.apply(in);
        if (in.readableBytes() != 0) {
            throw new IllegalStateException(in.readableBytes() + " unread bytes after decoding "
                    + decoded.getClass().getSimpleName());
        }
        return decoded;
    }

    private void handle(Object message, NetworkEvent.Context context) {
        byType.get(message.getClass()).handleUnchecked(message, () -> context);
    }

    private static String describe(Object message) {
        Class<?> type = message.getClass();
        if (type.isRecord()) {
            return message.toString();
        }
        StringJoiner fields = new StringJoiner(", ", type.getSimpleName() + "{", "}");
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                fields.add(field.getName() + "=" + field.get(message));
            } catch (ReflectiveOperationException | RuntimeException exception) {
                fields.add(field.getName() + "=?");
            }
        }
        return fields.toString();
    }

    private void add(Registration<?> registration) {
        int discriminator = registration.index & 0xFF;
        if (byDiscriminator.containsKey(discriminator)) {
            throw new IllegalStateException("Discriminator " + registration.index + " of "
                    + registration.type.getSimpleName() + " collides on the wire with "
                    + byDiscriminator.get(discriminator).type.getSimpleName() + " (only the low byte is sent)");
        }
        byDiscriminator.put(discriminator, registration);
        byType.put(registration.type, registration);
    }

    private record Registration<M>(Class<M> type, int index, NetworkDirection direction,
                                   BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        void encodeUnchecked(Object message, FriendlyByteBuf buffer) {
            encoder.accept(type.cast(message), buffer);
        }

        void handleUnchecked(Object message, Supplier<NetworkEvent.Context> context) {
            handler.accept(type.cast(message), context);
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * The handler is stored and later called directly on the sending thread; Forge's
         * consumerMainThread enqueues it as main-thread work and marks the packet handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            channel.add(new Registration<>(type, index, direction, encoder, decoder, handler));
        }
    }
}
