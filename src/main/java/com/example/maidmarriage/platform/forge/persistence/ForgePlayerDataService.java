/*
 * Stores registered player data values in each online player's persistent NBT, under one root
 * compound that holds an entry per key with the key's data version and its codec-encoded value.
 * The public get and set methods and transactions all check the key against the registry, take a
 * per-player monitor and touch NBT only on the server thread while the player is online. A key's
 * codec produces ApiValue maps, which encodeMap and encodeValue turn into typed compound tags and
 * decodeMap and decodeValue turn back. On read, heart pact entries with an old or missing embedded
 * version are migrated and written back; any other version mismatch throws. Transactions hold
 * values in memory and apply them together on commit.
 */
package com.example.maidmarriage.platform.forge.persistence;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.data.SaveDataVersion;
import com.example.maidmarriage.data.migration.StoredDataMigrator;
import com.example.maidmarriage.platform.persistence.DataKey;
import com.example.maidmarriage.platform.persistence.PlayerDataService;
import com.example.maidmarriage.platform.persistence.PlayerDataTransaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ForgePlayerDataService implements PlayerDataService {
    private static final String ROOT_TAG = "maidmarriage_platform_data";
    private static final String VERSION_TAG = "data_version";
    private static final String VALUE_TAG = "value";
    private static final String TYPE_TAG = "api_type";
    private static final String CONTENT_TAG = "content";
    /**
     * The only key id that read can migrate; every other key must already match its registered
     * data version.
     */
    private static final NamespacedId HEART_PACT_DATA_ID = NamespacedId.parse("maidmarriage:heart_pact");
    private static final StoredDataMigrator HEART_PACT_MIGRATOR = StoredDataMigrator.standard();

    /**
     * Registry keyed by id, so two DataKey objects with equal id, version and type count as the
     * same key.
     */
    private final Map<NamespacedId, DataKey<?>> keys = new ConcurrentHashMap<>();
    /**
     * One monitor object per player UUID, created on first use and kept for reuse by later calls
     * and transactions.
     */
    private final Map<UUID, Object> playerLocks = new ConcurrentHashMap<>();

    @Override
    public <T> void register(DataKey<T> key) {
        Objects.requireNonNull(key, "key");
        // Registering the same definition again is allowed and keeps the first instance; a
        // differing version or type under the same id throws, though the first key stays
        // registered.
        DataKey<?> previous = this.keys.putIfAbsent(key.id(), key);
        if (previous != null && !sameDefinition(previous, key)) {
            throw new IllegalStateException("Conflicting player data key registration: " + key.id());
        }
    }

    @Override
    public <T> T get(UUID playerId, DataKey<T> key) {
        // Key validation runs before the lock, so an unregistered or mismatched key fails without
        // looking up the server or player.
        this.requireRegistered(key);
        synchronized (this.lockFor(playerId)) {
            return this.read(requirePlayer(playerId), key);
        }
    }

    @Override
    public <T> void set(UUID playerId, DataKey<T> key, T value) {
        this.requireRegistered(key);
        // The value is type-checked before locking; a null value always fails because isInstance
        // rejects null.
        requireValue(key, value);
        synchronized (this.lockFor(playerId)) {
            this.write(requirePlayer(playerId), key, value);
        }
    }

    @Override
    public PlayerDataTransaction beginTransaction(UUID playerId) {
        Objects.requireNonNull(playerId, "playerId");
        // Checked up front so a transaction can only be opened on the server thread, for a player
        // who is online at that moment.
        requireMainThread();
        ServerPlayer player = requirePlayer(playerId);
        return new Transaction(playerId, player);
    }

    private <T> T read(ServerPlayer player, DataKey<T> key) {
        requireMainThread();
        CompoundTag root = player.getPersistentData().m_128469_(ROOT_TAG);
        String storageKey = storageKey(key.id());
        // An entry that is absent or not a compound yields a fresh default, which is not written
        // back.
        if (!root.m_128425_(storageKey, Tag.TAG_COMPOUND)) {
            return key.defaultFactory().get();
        }
        CompoundTag entry = root.m_128469_(storageKey);
        // An entry with no version tag reads as 0 here, which the heart pact migration treats as
        // the legacy format.
        int storedVersion = entry.m_128451_(VERSION_TAG);
        Map<String, ApiValue> encoded = decodeMap(entry.m_128469_(VALUE_TAG));
        // Migration is checked before the strict version test, so an outdated heart pact entry is
        // upgraded instead of rejected.
        if (requiresHeartPactMigration(key, storedVersion, encoded)) {
            encoded = migrateHeartPactPayload(storedVersion, encoded);
            T migrated = requireValue(key, key.codec().decode(encoded));
            // The migrated value is re-encoded with the key's current version, so the next read
            // skips migration.
            root.m_128365_(storageKey, encodeEntry(key, migrated));
            // Putting the root back under ROOT_TAG keeps the rewritten entry attached to
            // persistent data even when the root compound was newly made by the lookup.
            player.getPersistentData().m_128365_(ROOT_TAG, root);
            return migrated;
        }
        // For any other key, or a heart pact entry already current, versions must match exactly;
        // no general migration path exists here.
        if (storedVersion != key.dataVersion()) {
            throw new IllegalStateException("No migration is registered for player data " + key.id()
                    + " from version " + storedVersion + " to " + key.dataVersion());
        }
        T value = key.codec().decode(encoded);
        return requireValue(key, value);
    }

    // Heart pact entries stored under an older version, or lacking an embedded "dataVersion", are upgraded on read.
    private static boolean requiresHeartPactMigration(
            DataKey<?> key,
            int storedVersion,
            Map<String, ApiValue> encoded
    ) {
        // Only the heart pact key, and only while it is registered at SaveDataVersion.CURRENT,
        // qualifies; any other key or version goes to the strict check in read.
        if (!HEART_PACT_DATA_ID.equals(key.id()) || key.dataVersion() != SaveDataVersion.CURRENT) {
            return false;
        }
        return storedVersion != SaveDataVersion.CURRENT || !encoded.containsKey("dataVersion");
    }

    private static Map<String, ApiValue> migrateHeartPactPayload(
            int storedVersion,
            Map<String, ApiValue> encoded
    ) {
        // A stored version of 0 or below, as in entries without a version tag, is migrated as
        // LEGACY_2_3; a stored 3 is passed on as 3.
        int sourceVersion = storedVersion <= 0 ? SaveDataVersion.LEGACY_2_3 : storedVersion;
        // The migrator works on plain Java values, so the payload is flattened to strings, longs,
        // doubles, booleans, lists and maps, then converted back.
        Map<String, Object> migrated = HEART_PACT_MIGRATOR.migrate(sourceVersion, toPlainMap(encoded));
        return toApiMap(migrated);
    }

    private <T> void write(ServerPlayer player, DataKey<T> key, T value) {
        requireMainThread();
        CompoundTag persistentData = player.getPersistentData();
        CompoundTag root = persistentData.m_128469_(ROOT_TAG);
        // Overwrites any earlier entry for this key, always stamped with the key's current data
        // version.
        root.m_128365_(storageKey(key.id()), encodeEntry(key, value));
        persistentData.m_128365_(ROOT_TAG, root);
    }

    private static <T> CompoundTag encodeEntry(DataKey<T> key, T value) {
        CompoundTag entry = new CompoundTag();
        entry.m_128405_(VERSION_TAG, key.dataVersion());
        entry.m_128365_(VALUE_TAG, encodeMap(key.codec().encode(value)));
        return entry;
    }

    private void requireRegistered(DataKey<?> key) {
        Objects.requireNonNull(key, "key");
        DataKey<?> registered = this.keys.get(key.id());
        if (registered == null) {
            throw new IllegalStateException("Player data key is not registered: " + key.id());
        }
        // Guards against a caller holding a different DataKey that reuses a registered id with
        // another version or type.
        if (!sameDefinition(registered, key)) {
            throw new IllegalArgumentException("Player data key definition differs from registered key: " + key.id());
        }
    }

    private Object lockFor(UUID playerId) {
        return this.playerLocks.computeIfAbsent(Objects.requireNonNull(playerId, "playerId"),
                ignored -> new Object());
    }

    private static ServerPlayer requirePlayer(UUID playerId) {
        MinecraftServer server = requireServer();
        // Looks the player up by UUID on the running server; a null result means the player is
        // offline, which throws.
        ServerPlayer player = server.m_6846_().m_11259_(Objects.requireNonNull(playerId, "playerId"));
        if (player == null) {
            throw new IllegalStateException("Player must be online for Forge player data access: " + playerId);
        }
        return player;
    }

    private static MinecraftServer requireServer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("Minecraft server is not running");
        }
        return server;
    }

    private static void requireMainThread() {
        MinecraftServer server = requireServer();
        if (!server.m_18695_()) {
            throw new IllegalStateException("Forge player data access must run on the server thread");
        }
    }

    /**
     * Only id, version and type are compared, so two keys differing only in codec or default
     * factory count as the same definition.
     */
    private static boolean sameDefinition(DataKey<?> left, DataKey<?> right) {
        return left.id().equals(right.id())
                && left.dataVersion() == right.dataVersion()
                && left.type().equals(right.type());
    }

    private static <T> T requireValue(DataKey<T> key, Object value) {
        if (!key.type().isInstance(value)) {
            throw new IllegalArgumentException("Player data " + key.id() + " requires " + key.type().getName());
        }
        return key.type().cast(value);
    }

    private static String storageKey(NamespacedId id) {
        // Slashes in the path become dots, so namespace maidmarriage with path a/b is stored under
        // maidmarriage.a.b.
        return id.namespace() + "." + id.path().replace('/', '.');
    }

    private static CompoundTag encodeMap(Map<String, ApiValue> values) {
        CompoundTag result = new CompoundTag();
        values.forEach((key, value) -> result.m_128365_(key, encodeValue(value)));
        return result;
    }

    private static Map<String, ApiValue> decodeMap(CompoundTag tag) {
        Map<String, ApiValue> result = new LinkedHashMap<>();
        for (String key : tag.m_128431_()) {
            result.put(key, decodeValue(tag.m_128423_(key)));
        }
        // The result is unmodifiable; decodeValue never returns null, so copyOf accepts every
        // entry.
        return Map.copyOf(result);
    }

    private static Map<String, Object> toPlainMap(Map<String, ApiValue> values) {
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key, toPlainValue(value)));
        return result;
    }

    private static Object toPlainValue(ApiValue value) {
        if (value instanceof ApiValue.StringValue stringValue) {
            return stringValue.value();
        }
        if (value instanceof ApiValue.IntegerValue integerValue) {
            return integerValue.value();
        }
        if (value instanceof ApiValue.DecimalValue decimalValue) {
            return decimalValue.value();
        }
        if (value instanceof ApiValue.BooleanValue booleanValue) {
            return booleanValue.value();
        }
        if (value instanceof ApiValue.IdValue idValue) {
            // Ids become their string form, so after migration and toApiMap they return as
            // StringValue, not IdValue.
            return idValue.value().toString();
        }
        if (value instanceof ApiValue.ListValue listValue) {
            return listValue.values().stream().map(ForgePlayerDataService::toPlainValue).toList();
        }
        // Every earlier branch has returned, so any other value is handled as a MapValue.
        return toPlainMap(((ApiValue.MapValue) value).values());
    }

    private static Map<String, ApiValue> toApiMap(Map<String, ?> values) {
        Map<String, ApiValue> result = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            ApiValue encoded = toApiValue(value);
            // Null results are dropped, so a key the migrator maps to null disappears from the
            // payload.
            if (encoded != null) {
                result.put(key, encoded);
            }
        });
        return Map.copyOf(result);
    }

    private static ApiValue toApiValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String string) {
            return new ApiValue.StringValue(string);
        }
        if (value instanceof Boolean bool) {
            return new ApiValue.BooleanValue(bool);
        }
        // Whole-number types widen to a long IntegerValue; other Number types such as Float or
        // Double fall through to DecimalValue, so 1.5f becomes DecimalValue 1.5.
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            return new ApiValue.IntegerValue(((Number) value).longValue());
        }
        if (value instanceof Number number) {
            return new ApiValue.DecimalValue(number.doubleValue());
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> strings = new LinkedHashMap<>();
            // Map keys of any type are turned into strings with String.valueOf, so an Integer key
            // 7 becomes "7".
            map.forEach((key, nested) -> strings.put(String.valueOf(key), nested));
            return new ApiValue.MapValue(toApiMap(strings));
        }
        if (value instanceof List<?> list) {
            return new ApiValue.ListValue(list.stream()
                    .map(ForgePlayerDataService::toApiValue)
                    .filter(Objects::nonNull)
                    .toList());
        }
        // Any other type is stored by its String.valueOf text, so its original type is not kept.
        return new ApiValue.StringValue(String.valueOf(value));
    }

    private static CompoundTag encodeValue(ApiValue value) {
        Objects.requireNonNull(value, "value");
        // Each value becomes a compound holding a type name and its content; IntegerValue 5 is
        // stored as api_type "integer" with a long content tag of 5.
        CompoundTag result = new CompoundTag();
        if (value instanceof ApiValue.StringValue stringValue) {
            result.m_128359_(TYPE_TAG, "string");
            result.m_128359_(CONTENT_TAG, stringValue.value());
        } else if (value instanceof ApiValue.IntegerValue integerValue) {
            result.m_128359_(TYPE_TAG, "integer");
            result.m_128356_(CONTENT_TAG, integerValue.value());
        } else if (value instanceof ApiValue.DecimalValue decimalValue) {
            result.m_128359_(TYPE_TAG, "decimal");
            result.m_128347_(CONTENT_TAG, decimalValue.value());
        } else if (value instanceof ApiValue.BooleanValue booleanValue) {
            result.m_128359_(TYPE_TAG, "boolean");
            result.m_128379_(CONTENT_TAG, booleanValue.value());
        } else if (value instanceof ApiValue.IdValue idValue) {
            result.m_128359_(TYPE_TAG, "id");
            result.m_128359_(CONTENT_TAG, idValue.value().toString());
        } else if (value instanceof ApiValue.ListValue listValue) {
            result.m_128359_(TYPE_TAG, "list");
            ListTag list = new ListTag();
            listValue.values().forEach(element -> list.add(encodeValue(element)));
            result.m_128365_(CONTENT_TAG, list);
        } else if (value instanceof ApiValue.MapValue mapValue) {
            result.m_128359_(TYPE_TAG, "map");
            result.m_128365_(CONTENT_TAG, encodeMap(mapValue.values()));
        } else {
            throw new IllegalArgumentException("Unsupported API value: " + value.getClass().getName());
        }
        return result;
    }

    private static ApiValue decodeValue(Tag rawTag) {
        // Every element must be a compound as written by encodeValue; a raw primitive tag here
        // fails.
        if (!(rawTag instanceof CompoundTag tag)) {
            throw new IllegalStateException("Encoded API value must be a compound tag");
        }
        // A type string outside the listed names reaches the default branch and throws.
        return switch (tag.m_128461_(TYPE_TAG)) {
            case "string" -> new ApiValue.StringValue(tag.m_128461_(CONTENT_TAG));
            // Numeric and boolean content must have the exact tag class written by encodeValue, so
            // an int tag under an integer type fails in requireTag.
            case "integer" -> new ApiValue.IntegerValue(requireTag(tag, CONTENT_TAG, LongTag.class).m_7046_());
            case "decimal" -> new ApiValue.DecimalValue(requireTag(tag, CONTENT_TAG, DoubleTag.class).m_7061_());
            case "boolean" -> new ApiValue.BooleanValue(requireTag(tag, CONTENT_TAG, ByteTag.class).m_7063_() != 0);
            case "id" -> new ApiValue.IdValue(NamespacedId.parse(tag.m_128461_(CONTENT_TAG)));
            case "list" -> {
                // Only compound elements are requested from the list, matching how encodeValue
                // writes list elements.
                ListTag list = tag.m_128437_(CONTENT_TAG, Tag.TAG_COMPOUND);
                List<ApiValue> values = new ArrayList<>(list.size());
                list.forEach(element -> values.add(decodeValue(element)));
                yield new ApiValue.ListValue(values);
            }
            case "map" -> new ApiValue.MapValue(decodeMap(tag.m_128469_(CONTENT_TAG)));
            default -> throw new IllegalStateException("Unknown encoded API value type: " + tag.m_128461_(TYPE_TAG));
        };
    }

    private static <T extends Tag> T requireTag(CompoundTag tag, String key, Class<T> type) {
        Tag value = tag.m_128423_(key);
        if (!type.isInstance(value)) {
            throw new IllegalStateException("Encoded API value has invalid " + key + " tag");
        }
        return type.cast(value);
    }

    /**
     * Holds writes in memory until commit and serves them back from get; once commit or rollback
     * completes it, every further call except close throws.
     */
    private final class Transaction implements PlayerDataTransaction {
        private final UUID playerId;
        private final ServerPlayer player;
        /**
         * Insertion order is kept so commit writes entries in the order they were first set;
         * setting a key again replaces its staged value.
         */
        private final Map<DataKey<?>, Object> staged = new LinkedHashMap<>();
        /**
         * Stays false if commit throws, so a later close still rolls back.
         */
        private boolean completed;

        private Transaction(UUID playerId, ServerPlayer player) {
            this.playerId = playerId;
            this.player = player;
        }

        @Override
        public <T> T get(DataKey<T> key) {
            this.ensureOpen();
            ForgePlayerDataService.this.requireRegistered(key);
            // A staged value wins over stored data, so reads inside the transaction see its own
            // pending writes.
            if (this.staged.containsKey(key)) {
                return ForgePlayerDataService.requireValue(key, this.staged.get(key));
            }
            synchronized (ForgePlayerDataService.this.lockFor(this.playerId)) {
                return ForgePlayerDataService.this.read(this.player, key);
            }
        }

        @Override
        public <T> void set(DataKey<T> key, T value) {
            this.ensureOpen();
            ForgePlayerDataService.this.requireRegistered(key);
            // Values are type-checked when staged, so a wrong type or null fails at set rather
            // than at commit.
            this.staged.put(key, ForgePlayerDataService.requireValue(key, value));
        }

        @Override
        public void commit() {
            this.ensureOpen();
            synchronized (ForgePlayerDataService.this.lockFor(this.playerId)) {
                ForgePlayerDataService.requireMainThread();
                // The exact ServerPlayer object must match the one captured at begin; a player who
                // relogged gets a new object and the commit is refused.
                if (ForgePlayerDataService.requirePlayer(this.playerId) != this.player) {
                    throw new IllegalStateException("Player session changed before transaction commit: "
                            + this.playerId);
                }
                CompoundTag persistentData = this.player.getPersistentData();
                // Staged entries go into a copy of the root, so if encoding any of them throws,
                // the stored root is left as it was.
                CompoundTag updatedRoot = persistentData.m_128469_(ROOT_TAG).m_6426_();
                this.staged.forEach((key, value) -> updatedRoot.m_128365_(
                        ForgePlayerDataService.storageKey(key.id()),
                        this.encodeStaged(key, value)));
                // The whole updated root replaces the old one in a single put, applying all staged
                // keys together.
                persistentData.m_128365_(ROOT_TAG, updatedRoot);
                this.completed = true;
                this.staged.clear();
            }
        }

        @Override
        public void rollback() {
            this.ensureOpen();
            this.staged.clear();
            this.completed = true;
        }

        @Override
        public void close() {
            // Closing an already completed transaction does nothing; an open one is rolled back,
            // dropping its staged writes.
            if (!this.completed) {
                this.rollback();
            }
        }

        private <T> CompoundTag encodeStaged(DataKey<T> key, Object value) {
            return ForgePlayerDataService.encodeEntry(key, ForgePlayerDataService.requireValue(key, value));
        }

        private void ensureOpen() {
            if (this.completed) {
                throw new IllegalStateException("Player data transaction is already closed");
            }
        }
    }
}
