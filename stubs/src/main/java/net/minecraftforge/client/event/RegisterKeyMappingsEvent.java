// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterKeyMappingsEvent (not the real class): fired on
// the mod bus during client setup; registered mappings receive key presses.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
