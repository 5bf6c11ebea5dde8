// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus (not the real interface).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the static @SubscribeEvent methods of a class, or the instance ones of an object. */
    void register(Object target);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** Hands the event to every listener of its type; true when a listener cancelled it. */
    boolean post(Event event);
}
