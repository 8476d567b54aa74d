// Stand-in for Minecraft's DamageSource (the game is the host and is not rebuilt): the type only.
package net.minecraft.world.damagesource;

/**
 * Empty here, unlike Minecraft's DamageSource, which holds the damage type and the entities behind
 * the damage.
 */
public class DamageSource {
}
