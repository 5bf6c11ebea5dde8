// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.schedule.Activity (not the real class).
package net.minecraft.world.entity.schedule;

public final class Activity {
    public static final Activity f_37980_ = new Activity("work");
    public static final Activity f_37988_ = new Activity("fight");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity REST = new Activity("rest");

    private final String name;

    private Activity(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
