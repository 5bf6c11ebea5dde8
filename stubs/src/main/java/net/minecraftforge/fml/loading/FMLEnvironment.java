// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLEnvironment (not the real class): the host console
// is a client with an integrated server.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
