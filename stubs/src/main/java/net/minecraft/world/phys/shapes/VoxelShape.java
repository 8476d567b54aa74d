// Stand-in for Minecraft's VoxelShape (the game is the host and is not rebuilt): one box.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {

    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    /** The box this shape was made of. */
    public AABB bounds() {
        // This never throws, unlike Minecraft, which throws for an empty shape.
        return this.box;
    }
}
