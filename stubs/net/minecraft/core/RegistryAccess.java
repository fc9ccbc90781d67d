// Stand-in for Minecraft's RegistryAccess: the registries a level's data is saved against.
package net.minecraft.core;

public interface RegistryAccess {
    /** The access used by the stand-in's levels; all registries are the built-in ones. */
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
