// Stand-in for Minecraft's Player (the game is the host and is not rebuilt): a player that is not
// the local one.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {

    public Player(Level level, float width, float height) {
        super(level, width, height);
    }

    /** Whether this is the local player. */
    public boolean m_7578_() {
        return false;
    }
}
