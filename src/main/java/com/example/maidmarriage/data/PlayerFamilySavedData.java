/*
 * Stores a server's family records for players: marriages as mirrored spouse sets, at most two
 * recorded parents per player with no lineage cycles, at most one pregnancy per gestational
 * parent, and a queue of pending notifications for each recipient. Each mutator edits one of four
 * maps and calls m_77762_ when a change happened (enqueueNotification calls it on every call).
 * m_7176_ turns the maps into sorted tag lists, and load reads them back. Load then repairs the
 * data by mirroring one-sided marriages and removing parent links that would form a cycle.
 */
package com.example.maidmarriage.data;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerFamilySavedData extends SavedData {
    private static final String DATA_NAME = "maidmarriage_player_family";
    /**
     * Written under TAG_VERSION on every save.
     */
    private static final int DATA_VERSION = 1;

    private static final String TAG_VERSION = "version";
    private static final String TAG_MARRIAGES = "marriages";
    private static final String TAG_PARENTS = "parents";
    private static final String TAG_PREGNANCIES = "pregnancies";
    private static final String TAG_NOTIFICATIONS = "notifications";

    private static final String TAG_PLAYER = "player";
    private static final String TAG_SPOUSES = "spouses";
    private static final String TAG_PARENT_IDS = "parent_ids";

    private static final String TAG_GESTATIONAL_PARENT = "gestational_parent";
    private static final String TAG_OTHER_PARENT = "other_parent";
    private static final String TAG_CONCEPTION_TIME = "conception_time";
    private static final String TAG_TWINS = "twins";
    private static final String TAG_PENDING_BIRTH = "pending_birth";
    private static final String TAG_BIRTH_WARNING_SENT = "birth_warning_sent";

    private static final String TAG_RECIPIENT = "recipient";
    private static final String TAG_QUEUE = "queue";
    private static final String TAG_NOTIFICATION_ID = "id";
    private static final String TAG_MESSAGE_KEY = "message_key";
    private static final String TAG_ARGUMENTS = "arguments";
    private static final String TAG_CREATED_TIME = "created_time";

    /**
     * Shared by setParents, which rejects more than two parents, and by loadUuidSetMap, which
     * keeps only the first two valid parents it reads.
     */
    private static final int MAX_PARENTS = 2;

    /**
     * Marriage links kept in both directions: if A lists B then B lists A. Mutators remove a
     * player's key once the set becomes empty.
     */
    private final Map<UUID, LinkedHashSet<UUID>> spouses = new HashMap<>();
    /**
     * Child to recorded parents. Holds at most two parents per child, never the child itself, and
     * no player who is already a descendant of the child.
     */
    private final Map<UUID, LinkedHashSet<UUID>> parents = new HashMap<>();
    /**
     * Keyed by gestational parent, so one player can carry at most one pregnancy at a time.
     */
    private final Map<UUID, Pregnancy> pregnancies = new HashMap<>();
    /**
     * Per-recipient queues kept in insertion order. Saving and loading both preserve that order.
     */
    private final Map<UUID, List<PendingNotification>> notifications = new HashMap<>();

    public static PlayerFamilySavedData get(ServerLevel level) {
        Objects.requireNonNull(level, "level");
        // Resolves a storage level from the given level through m_7654_ and m_129783_. Passes load
        // and the no-argument constructor to m_164861_ under DATA_NAME.
        ServerLevel storageLevel = level.m_7654_().m_129783_();
        return storageLevel.m_8895_().m_164861_(
            PlayerFamilySavedData::load,
            PlayerFamilySavedData::new,
            DATA_NAME
        );
    }

    public boolean marry(UUID firstPlayer, UUID secondPlayer) {
        requireDistinctPlayers(firstPlayer, secondPlayer);
        // Both sides are added without short-circuiting, so a pair that is only half-recorded gets
        // repaired and reported as changed.
        boolean firstChanged = spouses.computeIfAbsent(firstPlayer, ignored -> new LinkedHashSet<>())
            .add(secondPlayer);
        boolean secondChanged = spouses.computeIfAbsent(secondPlayer, ignored -> new LinkedHashSet<>())
            .add(firstPlayer);
        if (firstChanged || secondChanged) {
            m_77762_();
        }
        return firstChanged || secondChanged;
    }

    public boolean divorce(UUID firstPlayer, UUID secondPlayer) {
        requireDistinctPlayers(firstPlayer, secondPlayer);
        // The non-short-circuit | runs both removals even when the first succeeds, so neither half
        // of the link is left behind.
        boolean changed = removeSpouse(firstPlayer, secondPlayer) | removeSpouse(secondPlayer, firstPlayer);
        if (changed) {
            m_77762_();
        }
        return changed;
    }

    public boolean isMarried(UUID firstPlayer, UUID secondPlayer) {
        if (firstPlayer == null || secondPlayer == null || firstPlayer.equals(secondPlayer)) {
            return false;
        }
        // Requires the link in both directions. A fresh empty set stands in for players who have
        // no entry.
        return spouses.getOrDefault(firstPlayer, new LinkedHashSet<>()).contains(secondPlayer)
            && spouses.getOrDefault(secondPlayer, new LinkedHashSet<>()).contains(firstPlayer);
    }

    public Set<UUID> getSpouses(UUID player) {
        Objects.requireNonNull(player, "player");
        Set<UUID> values = spouses.get(player);
        // Returns a read-only copy, so later marriages or divorces do not show through the
        // returned set.
        return values == null ? Set.of() : Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }

    public boolean hasAnySpouse(UUID player) {
        Objects.requireNonNull(player, "player");
        Set<UUID> values = spouses.get(player);
        return values != null && !values.isEmpty();
    }

    public boolean hasSpouseOtherThan(UUID player, UUID intendedSpouse) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(intendedSpouse, "intendedSpouse");
        Set<UUID> values = spouses.get(player);
        if (values == null) {
            return false;
        }
        // True when any recorded spouse differs from intendedSpouse. A player whose only spouse is
        // intendedSpouse gets false.
        return values.stream().anyMatch(spouse -> !intendedSpouse.equals(spouse));
    }

    public void setParents(UUID player, UUID firstParent, UUID secondParent) {
        // Null arguments are skipped, so passing two nulls clears the player's parents.
        List<UUID> values = new ArrayList<>(MAX_PARENTS);
        if (firstParent != null) {
            values.add(firstParent);
        }
        if (secondParent != null) {
            values.add(secondParent);
        }
        setParents(player, values);
    }

    public void setParents(UUID player, Collection<UUID> parentIds) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(parentIds, "parentIds");

        // A LinkedHashSet removes duplicate parents before the count check. For example, {P, P, Q}
        // becomes {P, Q} and passes.
        LinkedHashSet<UUID> normalized = new LinkedHashSet<>();
        for (UUID parent : parentIds) {
            Objects.requireNonNull(parent, "parentIds contains null");
            if (player.equals(parent)) {
                throw new IllegalArgumentException("A player cannot be their own parent");
            }
            normalized.add(parent);
        }
        if (normalized.size() > MAX_PARENTS) {
            throw new IllegalArgumentException("A player can have at most two recorded parents");
        }
        for (UUID parent : normalized) {
            // If the player is already an ancestor of the proposed parent, the new link would
            // close a loop. For example, when A is B's parent, setParents(A, {B}) finds A among
            // B's parents and throws before anything is stored.
            if (isAncestor(player, parent)) {
                throw new IllegalArgumentException("Parent assignment would create a lineage cycle");
            }
        }

        // An empty parent list means clearing the entry rather than storing an empty set.
        if (normalized.isEmpty()) {
            if (parents.remove(player) != null) {
                m_77762_();
            }
            return;
        }
        LinkedHashSet<UUID> previous = parents.put(player, normalized);
        // Set equality ignores order, so passing the same two parents in swapped order does not
        // call m_77762_.
        if (!normalized.equals(previous)) {
            m_77762_();
        }
    }

    public Set<UUID> getParents(UUID player) {
        Objects.requireNonNull(player, "player");
        Set<UUID> values = parents.get(player);
        return values == null ? Set.of() : Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }

    public boolean clearParents(UUID player) {
        Objects.requireNonNull(player, "player");
        if (parents.remove(player) == null) {
            return false;
        }
        m_77762_();
        return true;
    }

    public boolean areBloodRelatives(UUID firstPlayer, UUID secondPlayer) {
        Objects.requireNonNull(firstPlayer, "firstPlayer");
        Objects.requireNonNull(secondPlayer, "secondPlayer");

        if (firstPlayer.equals(secondPlayer)) {
            return true;
        }

        // Related by direct ancestry in either direction, or by sharing a recorded parent.
        if (isAncestor(firstPlayer, secondPlayer) || isAncestor(secondPlayer, firstPlayer)) {
            return true;
        }

        Set<UUID> firstParents = parents.get(firstPlayer);
        Set<UUID> secondParents = parents.get(secondPlayer);
        if (firstParents == null || secondParents == null) {
            return false;
        }

        // Siblings and half-siblings match here. A child of P and Q and a child of P and R share
        // P.
        for (UUID parent : firstParents) {
            if (secondParents.contains(parent)) {
                return true;
            }
        }
        return false;
    }

    public boolean conceive(UUID gestationalParent, UUID otherParent, long conceptionGameTime, boolean twins) {
        requireDistinctPlayers(gestationalParent, otherParent);
        // Keeps the existing pregnancy untouched and reports false instead of replacing it.
        if (pregnancies.containsKey(gestationalParent)) {
            return false;
        }
        // A new pregnancy always starts with both pendingBirth and birthWarningSent set to false.
        pregnancies.put(gestationalParent, new Pregnancy(
            gestationalParent,
            otherParent,
            conceptionGameTime,
            twins,
            false,
            false
        ));
        m_77762_();
        return true;
    }

    public Optional<Pregnancy> getPregnancy(UUID gestationalParent) {
        Objects.requireNonNull(gestationalParent, "gestationalParent");
        return Optional.ofNullable(pregnancies.get(gestationalParent));
    }

    public boolean markBirthPending(UUID gestationalParent) {
        Objects.requireNonNull(gestationalParent, "gestationalParent");
        Pregnancy pregnancy = pregnancies.get(gestationalParent);
        // Idempotent: a second call returns false and leaves the state as it is. Pregnancy is
        // immutable, so the flag is changed by storing a copy.
        if (pregnancy == null || pregnancy.pendingBirth()) {
            return false;
        }
        pregnancies.put(gestationalParent, pregnancy.withPendingBirth(true));
        m_77762_();
        return true;
    }

    public boolean markBirthWarningSent(UUID gestationalParent) {
        Objects.requireNonNull(gestationalParent, "gestationalParent");
        Pregnancy pregnancy = pregnancies.get(gestationalParent);
        // Like markBirthPending, this sets its flag only once and reports whether it changed
        // anything.
        if (pregnancy == null || pregnancy.birthWarningSent()) {
            return false;
        }
        pregnancies.put(gestationalParent, pregnancy.withBirthWarningSent(true));
        m_77762_();
        return true;
    }

    public Optional<Pregnancy> completeBirth(UUID gestationalParent) {
        Objects.requireNonNull(gestationalParent, "gestationalParent");
        // Removing the record is the completion step. The returned record lets the caller still
        // read the twins flag and the other parent.
        Pregnancy completed = pregnancies.remove(gestationalParent);
        if (completed != null) {
            m_77762_();
        }
        return Optional.ofNullable(completed);
    }

    public UUID enqueueNotification(UUID recipient, String messageKey, Collection<String> arguments, long createdGameTime) {
        Objects.requireNonNull(recipient, "recipient");
        Objects.requireNonNull(messageKey, "messageKey");
        Objects.requireNonNull(arguments, "arguments");
        // Each notification gets a random id. These ids stay distinct within a queue when saved,
        // and loadNotifications skips later duplicates.
        UUID notificationId = UUID.randomUUID();
        PendingNotification notification = new PendingNotification(
            notificationId,
            messageKey,
            List.copyOf(arguments),
            createdGameTime
        );
        // Appended to the end, so a recipient's queue is delivered first in, first out.
        notifications.computeIfAbsent(recipient, ignored -> new ArrayList<>()).add(notification);
        m_77762_();
        return notificationId;
    }

    public UUID enqueueNotification(UUID recipient, String messageKey, long createdGameTime, String... arguments) {
        // List.of rejects null elements, so a null vararg throws before anything is enqueued.
        return enqueueNotification(recipient, messageKey, List.of(arguments), createdGameTime);
    }

    public List<PendingNotification> getPendingNotifications(UUID recipient) {
        Objects.requireNonNull(recipient, "recipient");
        List<PendingNotification> queue = notifications.get(recipient);
        // Returns a snapshot and leaves the queue in place. Use drainNotifications to consume it.
        return queue == null ? List.of() : List.copyOf(queue);
    }

    public List<PendingNotification> drainNotifications(UUID recipient) {
        Objects.requireNonNull(recipient, "recipient");
        // The whole queue is removed at once, so each call returns every notification queued since
        // the last drain.
        List<PendingNotification> queue = notifications.remove(recipient);
        if (queue == null || queue.isEmpty()) {
            return List.of();
        }
        m_77762_();
        return List.copyOf(queue);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        // Writes the version and four lists into the caller's root tag and returns that same tag.
        root.m_128405_(TAG_VERSION, DATA_VERSION);
        root.m_128365_(TAG_MARRIAGES, saveUuidSetMap(spouses, TAG_SPOUSES));
        root.m_128365_(TAG_PARENTS, saveUuidSetMap(parents, TAG_PARENT_IDS));
        root.m_128365_(TAG_PREGNANCIES, savePregnancies());
        root.m_128365_(TAG_NOTIFICATIONS, saveNotifications());
        return root;
    }

    private static PlayerFamilySavedData load(CompoundTag root) {
        PlayerFamilySavedData data = new PlayerFamilySavedData();
        // Marriages are read with no size limit. Parents are read with limitParents set, which
        // caps them at MAX_PARENTS.
        loadUuidSetMap(root.m_128437_(TAG_MARRIAGES, Tag.TAG_COMPOUND), TAG_SPOUSES, data.spouses, false);
        loadUuidSetMap(root.m_128437_(TAG_PARENTS, Tag.TAG_COMPOUND), TAG_PARENT_IDS, data.parents, true);
        data.loadPregnancies(root.m_128437_(TAG_PREGNANCIES, Tag.TAG_COMPOUND));
        data.loadNotifications(root.m_128437_(TAG_NOTIFICATIONS, Tag.TAG_COMPOUND));
        // The repair steps run after all lists are read. normalizeMarriages mirrors one-sided
        // links, and removeLineageCycles walks the complete parent map to break loops.
        data.normalizeMarriages();
        data.removeLineageCycles();
        return data;
    }

    /**
     * Removes one direction only. An emptied set is removed so that hasAnySpouse and the saved
     * list do not see an empty entry.
     */
    private boolean removeSpouse(UUID player, UUID spouse) {
        LinkedHashSet<UUID> values = spouses.get(player);
        if (values == null || !values.remove(spouse)) {
            return false;
        }
        if (values.isEmpty()) {
            spouses.remove(player);
        }
        return true;
    }

    /**
     * Breadth-first walk upward from player through recorded parents. It is true if
     * possibleAncestor appears at any depth, and a player is never their own ancestor here.
     * Example: C has parent B and B has parent A, so isAncestor(A, C) visits C, queues B, then
     * finds A among B's parents.
     */
    private boolean isAncestor(UUID possibleAncestor, UUID player) {
        Deque<UUID> remaining = new ArrayDeque<>();
        Set<UUID> visited = new HashSet<>();
        remaining.add(player);
        while (!remaining.isEmpty()) {
            UUID current = remaining.removeFirst();
            // The visited set stops the walk from looping forever when loaded data still contains
            // a cycle.
            if (!visited.add(current)) {
                continue;
            }
            Set<UUID> currentParents = parents.get(current);
            if (currentParents == null) {
                continue;
            }
            for (UUID parent : currentParents) {
                if (possibleAncestor.equals(parent)) {
                    return true;
                }
                remaining.addLast(parent);
            }
        }
        return false;
    }

    private static void requireDistinctPlayers(UUID firstPlayer, UUID secondPlayer) {
        Objects.requireNonNull(firstPlayer, "firstPlayer");
        Objects.requireNonNull(secondPlayer, "secondPlayer");
        if (firstPlayer.equals(secondPlayer)) {
            throw new IllegalArgumentException("The two players must be different");
        }
    }

    private static ListTag saveUuidSetMap(Map<UUID, ? extends Set<UUID>> values, String listKey) {
        ListTag entries = new ListTag();
        // Keys and values are both sorted, so the same data always produces the same tag order.
        values.entrySet().stream()
            .sorted(Map.Entry.comparingByKey())
            .forEach(entry -> {
                CompoundTag encoded = new CompoundTag();
                encoded.m_128362_(TAG_PLAYER, entry.getKey());
                encoded.m_128365_(listKey, saveUuidList(entry.getValue()));
                entries.add(encoded);
            });
        return entries;
    }

    private static ListTag saveUuidList(Collection<UUID> values) {
        ListTag list = new ListTag();
        values.stream()
            .sorted()
            .forEach(value -> {
                CompoundTag encoded = new CompoundTag();
                // Each UUID is wrapped in its own compound under TAG_PLAYER, the same shape
                // loadUuidSetMap reads.
                encoded.m_128362_(TAG_PLAYER, value);
                list.add(encoded);
            });
        return list;
    }

    private static void loadUuidSetMap(
        ListTag entries,
        String listKey,
        Map<UUID, LinkedHashSet<UUID>> destination,
        boolean limitParents
    ) {
        for (int index = 0; index < entries.size(); index++) {
            CompoundTag encoded = entries.m_128728_(index);
            // Entries that fail the m_128403_ check for TAG_PLAYER are skipped instead of failing
            // the whole load.
            if (!encoded.m_128403_(TAG_PLAYER)) {
                continue;
            }
            UUID player = encoded.m_128342_(TAG_PLAYER);
            LinkedHashSet<UUID> values = new LinkedHashSet<>();
            ListTag encodedValues = encoded.m_128437_(listKey, Tag.TAG_COMPOUND);
            for (int valueIndex = 0; valueIndex < encodedValues.size(); valueIndex++) {
                CompoundTag encodedValue = encodedValues.m_128728_(valueIndex);
                if (!encodedValue.m_128403_(TAG_PLAYER)) {
                    continue;
                }
                UUID value = encodedValue.m_128342_(TAG_PLAYER);
                // Self-links are dropped, so a player is never their own spouse or parent after
                // loading.
                if (!player.equals(value)) {
                    values.add(value);
                }
                // Keeps the first two distinct parents. Example: stored [P1, P1, P2, P3] gives
                // {P1} after the duplicate, stops at {P1, P2}, and ignores P3.
                if (limitParents && values.size() == MAX_PARENTS) {
                    break;
                }
            }
            // Players whose list ended up empty get no entry, the same rule the mutators keep.
            if (!values.isEmpty()) {
                destination.put(player, values);
            }
        }
    }

    private ListTag savePregnancies() {
        ListTag entries = new ListTag();
        // Sorted by gestational parent so the saved output stays in a fixed order.
        pregnancies.values().stream()
            .sorted((left, right) -> left.gestationalParent().compareTo(right.gestationalParent()))
            .forEach(pregnancy -> {
                CompoundTag encoded = new CompoundTag();
                encoded.m_128362_(TAG_GESTATIONAL_PARENT, pregnancy.gestationalParent());
                encoded.m_128362_(TAG_OTHER_PARENT, pregnancy.otherParent());
                encoded.m_128356_(TAG_CONCEPTION_TIME, pregnancy.conceptionGameTime());
                encoded.m_128379_(TAG_TWINS, pregnancy.twins());
                encoded.m_128379_(TAG_PENDING_BIRTH, pregnancy.pendingBirth());
                encoded.m_128379_(TAG_BIRTH_WARNING_SENT, pregnancy.birthWarningSent());
                entries.add(encoded);
            });
        return entries;
    }

    private void loadPregnancies(ListTag entries) {
        for (int index = 0; index < entries.size(); index++) {
            CompoundTag encoded = entries.m_128728_(index);
            // A record needs both parent ids. The other fields are read with the tag's own
            // defaults.
            if (!encoded.m_128403_(TAG_GESTATIONAL_PARENT) || !encoded.m_128403_(TAG_OTHER_PARENT)) {
                continue;
            }
            UUID gestationalParent = encoded.m_128342_(TAG_GESTATIONAL_PARENT);
            UUID otherParent = encoded.m_128342_(TAG_OTHER_PARENT);
            // Skipping these avoids the Pregnancy constructor, which throws when both parents are
            // the same.
            if (gestationalParent.equals(otherParent)) {
                continue;
            }
            // If the same gestational parent appears twice, the later entry replaces the earlier
            // one, keeping the one-pregnancy-per-player rule.
            pregnancies.put(gestationalParent, new Pregnancy(
                gestationalParent,
                otherParent,
                encoded.m_128454_(TAG_CONCEPTION_TIME),
                encoded.m_128471_(TAG_TWINS),
                encoded.m_128471_(TAG_PENDING_BIRTH),
                encoded.m_128471_(TAG_BIRTH_WARNING_SENT)
            ));
        }
    }

    private ListTag saveNotifications() {
        ListTag recipients = new ListTag();
        // Recipients are sorted, but each queue keeps its insertion order so delivery order
        // survives a reload.
        notifications.entrySet().stream()
            .sorted(Map.Entry.comparingByKey())
            .forEach(entry -> {
                CompoundTag encodedRecipient = new CompoundTag();
                encodedRecipient.m_128362_(TAG_RECIPIENT, entry.getKey());
                ListTag queue = new ListTag();
                for (PendingNotification notification : entry.getValue()) {
                    CompoundTag encoded = new CompoundTag();
                    encoded.m_128362_(TAG_NOTIFICATION_ID, notification.id());
                    encoded.m_128359_(TAG_MESSAGE_KEY, notification.messageKey());
                    ListTag arguments = new ListTag();
                    notification.arguments().forEach(value -> arguments.add(StringTag.m_129297_(value)));
                    encoded.m_128365_(TAG_ARGUMENTS, arguments);
                    encoded.m_128356_(TAG_CREATED_TIME, notification.createdGameTime());
                    queue.add(encoded);
                }
                encodedRecipient.m_128365_(TAG_QUEUE, queue);
                recipients.add(encodedRecipient);
            });
        return recipients;
    }

    private void loadNotifications(ListTag recipients) {
        for (int recipientIndex = 0; recipientIndex < recipients.size(); recipientIndex++) {
            CompoundTag encodedRecipient = recipients.m_128728_(recipientIndex);
            if (!encodedRecipient.m_128403_(TAG_RECIPIENT)) {
                continue;
            }
            UUID recipient = encodedRecipient.m_128342_(TAG_RECIPIENT);
            List<PendingNotification> queue = new ArrayList<>();
            Set<UUID> seenIds = new HashSet<>();
            ListTag encodedQueue = encodedRecipient.m_128437_(TAG_QUEUE, Tag.TAG_COMPOUND);
            for (int queueIndex = 0; queueIndex < encodedQueue.size(); queueIndex++) {
                CompoundTag encoded = encodedQueue.m_128728_(queueIndex);
                // A notification without a string message key cannot be shown, so it is dropped.
                if (!encoded.m_128425_(TAG_MESSAGE_KEY, Tag.TAG_STRING)) {
                    continue;
                }
                // A missing id is replaced with a fresh random one. Keeping the first of any
                // duplicate ids keeps ids distinct within each recipient's queue.
                UUID id = encoded.m_128403_(TAG_NOTIFICATION_ID) ? encoded.m_128342_(TAG_NOTIFICATION_ID) : UUID.randomUUID();
                if (!seenIds.add(id)) {
                    continue;
                }
                List<String> arguments = new ArrayList<>();
                ListTag encodedArguments = encoded.m_128437_(TAG_ARGUMENTS, Tag.TAG_STRING);
                for (int argumentIndex = 0; argumentIndex < encodedArguments.size(); argumentIndex++) {
                    arguments.add(encodedArguments.m_128778_(argumentIndex));
                }
                queue.add(new PendingNotification(
                    id,
                    encoded.m_128461_(TAG_MESSAGE_KEY),
                    arguments,
                    encoded.m_128454_(TAG_CREATED_TIME)
                ));
            }
            // Recipients with nothing left to deliver get no entry.
            if (!queue.isEmpty()) {
                notifications.put(recipient, queue);
            }
        }
    }

    private void normalizeMarriages() {
        Map<UUID, LinkedHashSet<UUID>> normalized = new HashMap<>();
        // Each stored link is written in both directions into a new map. Example: loaded A→{B}
        // with no B entry becomes A→{B} and B→{A}. Self-links are dropped.
        spouses.forEach((player, playerSpouses) -> playerSpouses.forEach(spouse -> {
            if (player.equals(spouse)) {
                return;
            }
            normalized.computeIfAbsent(player, ignored -> new LinkedHashSet<>()).add(spouse);
            normalized.computeIfAbsent(spouse, ignored -> new LinkedHashSet<>()).add(player);
        }));
        spouses.clear();
        spouses.putAll(normalized);
    }

    private void removeLineageCycles() {
        // Iterates over a copy of the keys because entries may be removed inside the loop.
        List<UUID> players = new ArrayList<>(parents.keySet());
        for (UUID player : players) {
            LinkedHashSet<UUID> playerParents = parents.get(player);
            if (playerParents == null) {
                continue;
            }
            // A parent is dropped if the child is already its ancestor. With the two-way loop A→B
            // and B→A, whichever child the HashMap yields first loses its link, and the other link
            // is kept because the loop is gone.
            playerParents.removeIf(parent -> player.equals(parent) || isAncestor(player, parent)
            );
            if (playerParents.isEmpty()) {
                parents.remove(player);
            }
        }
    }

    public record Pregnancy(
        UUID gestationalParent,
        UUID otherParent,
        long conceptionGameTime,
        boolean twins,
        boolean pendingBirth,
        boolean birthWarningSent
    ) {
        /**
         * Rejects null or identical parents, so every stored pregnancy has two different players.
         */
        public Pregnancy {
            Objects.requireNonNull(gestationalParent, "gestationalParent");
            Objects.requireNonNull(otherParent, "otherParent");
            if (gestationalParent.equals(otherParent)) {
                throw new IllegalArgumentException("Pregnancy parents must be different players");
            }
        }

        /**
         * Returns a modified copy, since the record's fields cannot be changed in place.
         */
        public Pregnancy withPendingBirth(boolean value) {
            return new Pregnancy(
                gestationalParent,
                otherParent,
                conceptionGameTime,
                twins,
                value,
                birthWarningSent
            );
        }

        /**
         * The same copy-with-one-change pattern, for the warning flag.
         */
        public Pregnancy withBirthWarningSent(boolean value) {
            return new Pregnancy(
                gestationalParent,
                otherParent,
                conceptionGameTime,
                twins,
                pendingBirth,
                value
            );
        }
    }

    public record PendingNotification(
        UUID id,
        String messageKey,
        List<String> arguments,
        long createdGameTime
    ) {
        public PendingNotification {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(messageKey, "messageKey");
            // List.copyOf gives an immutable list and rejects null elements, so callers cannot
            // change the arguments after construction.
            arguments = List.copyOf(Objects.requireNonNull(arguments, "arguments"));
        }
    }
}
