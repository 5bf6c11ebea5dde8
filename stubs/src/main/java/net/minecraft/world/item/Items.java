// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items (not the real class): the flower items the mod
// hands out, registered under flower ids so the console can give and list them.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_41939_ = flower("dandelion");
    public static final Item f_41940_ = flower("poppy");
    public static final Item f_41941_ = flower("blue_orchid");
    public static final Item f_41942_ = flower("allium");
    public static final Item f_41943_ = flower("azure_bluet");
    public static final Item f_41944_ = flower("red_tulip");
    public static final Item f_41945_ = flower("orange_tulip");
    public static final Item f_41946_ = flower("white_tulip");
    public static final Item f_41947_ = flower("pink_tulip");
    public static final Item f_41948_ = flower("oxeye_daisy");
    public static final Item f_41949_ = flower("cornflower");
    public static final Item f_41950_ = flower("lily_of_the_valley");
    public static final Item f_41951_ = flower("wither_rose");
    public static final Item f_42206_ = flower("sunflower");
    public static final Item f_42207_ = flower("lilac");
    public static final Item f_42208_ = flower("rose_bush");
    public static final Item f_42209_ = flower("peony");
    public static final Item f_271471_ = flower("torchflower");

    private Items() {
    }

    private static Item flower(String name) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
