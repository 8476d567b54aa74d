// Stand-in for Minecraft's LivingEntity (the game is the host and is not rebuilt): the body yaw.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    /** Body yaw. */
    public float f_20883_;

    public LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    public void m_5618_(float bodyYaw) {
        this.f_20883_ = bodyYaw;
    }
}
