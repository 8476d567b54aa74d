package mod.azure.azurelib.hitbox;

/** A hit on one hitbox, as {@link AzHitboxState} records it for server-side hitscans. */
public final class AzHitboxHit {
}
