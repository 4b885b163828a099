// Stand-in for Bukkit's Entity.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity extends org.bukkit.persistence.PersistentDataHolder, org.bukkit.metadata.Metadatable {
    UUID getUniqueId();

    /** A copy of where the entity is. */
    Location getLocation();

    World getWorld();

    double getWidth();

    double getHeight();

    /** Copies where the entity is into [location] and returns it. */
    default org.bukkit.Location getLocation(org.bukkit.Location location) {
        org.bukkit.Location at = getLocation();
        location.setWorld(at.getWorld());
        location.setX(at.getX());
        location.setY(at.getY());
        location.setZ(at.getZ());
        location.setYaw(at.getYaw());
        location.setPitch(at.getPitch());
        return location;
    }

    /** The players the server sends this entity to. */
    java.util.Set<Player> getTrackedBy();

    boolean isOnGround();

    default float getYaw() { return getLocation().getYaw(); }

    default double getX() { return getLocation().getX(); }

    default double getY() { return getLocation().getY(); }

    default double getZ() { return getLocation().getZ(); }

    /** The id the server gives the entity in packets. */
    int getEntityId();

    boolean isDead();

    /** Moves the entity; completes with whether it moved. */
    java.util.concurrent.CompletableFuture<Boolean> teleportAsync(org.bukkit.Location location);

    boolean isPersistent();

    void setPersistent(boolean persistent);

    boolean isInvulnerable();

    void setInvulnerable(boolean invulnerable);

    boolean isSilent();

    void setSilent(boolean silent);

    boolean isCustomNameVisible();

    void setCustomNameVisible(boolean visible);

    /** Whether the entity is alive and in its world. */
    boolean isValid();

    /** Takes the entity out of its world. */
    void remove();
}
