// Stand-in for Minecraft's Shapes (the game is the host and is not rebuilt).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {

    private Shapes() {
    }

    /** A shape of one box. */
    public static VoxelShape m_83064_(AABB box) {
        // Every box is wrapped here, even one with no thickness on some axis, unlike Minecraft,
        // which returns the empty shape for such a box.
        return new VoxelShape(box);
    }
}
