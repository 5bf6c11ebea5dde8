// Stand-in for Forge 47's net.minecraftforge.fml.ModContainer (not the real class).
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

public abstract class ModContainer {
    public abstract IModInfo getModInfo();
}
