// Stand-in for Minecraft's MoverType (the game is the host and is not rebuilt).
package net.minecraft.world.entity;

public enum MoverType {
    /**
     * Only SHULKER_BOX here; Minecraft's MoverType also has SELF, PLAYER, PISTON and SHULKER.
     */
    SHULKER_BOX
}
