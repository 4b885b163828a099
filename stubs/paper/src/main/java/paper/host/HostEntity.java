// The host's entity: a UUID, a place in a world, and a size.
package paper.host;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public abstract class HostEntity implements Entity {
    private final UUID uuid;
    private final double width;
    private final double height;
    private volatile Location location;
    private final HostDataContainer data = new HostDataContainer();
    private volatile boolean dead;
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger();
    private final int entityId = NEXT_ID.incrementAndGet();

    protected HostEntity(UUID uuid, Location location, double width, double height) {
        this.uuid = uuid;
        this.location = location.clone();
        this.width = width;
        this.height = height;
    }

    /** Moves the entity; the host has no teleport events. */
    public void setLocation(Location location) { this.location = location.clone(); }

    @Override public UUID getUniqueId() { return uuid; }

    @Override public int getEntityId() { return entityId; }

    @Override public Location getLocation() { return location.clone(); }

    @Override public World getWorld() { return location.getWorld(); }

    @Override public double getWidth() { return width; }

    @Override public double getHeight() { return height; }

    @Override public org.bukkit.persistence.PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Every online player in the entity's world. */
    @Override public java.util.Set<org.bukkit.entity.Player> getTrackedBy() {
        java.util.Set<org.bukkit.entity.Player> players = new java.util.HashSet<>();
        // Bukkit gives only the players whose clients track the entity, which depends on distance;
        // here distance plays no part.
        for (org.bukkit.entity.Player player : org.bukkit.Bukkit.getOnlinePlayers()) if (player != this && player.getWorld() == getWorld()) players.add(player);
        return players;
    }

    /** The host has no physics: an entity is on the ground when the block under it is not air. */
    @Override public boolean isOnGround() {
        Location at = getLocation();
        return !at.getWorld().getBlockAt(at.getBlockX(), (int) Math.ceil(at.getY()) - 1, at.getBlockZ()).getType().isAir();
    }

    @Override public boolean isDead() { return dead; }

    private final java.util.Map<String, org.bukkit.metadata.MetadataValue> metadata = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * One value per key: Bukkit keeps one per owning plug-in, so here a second plug-in's value
     * replaces the first.
     */
    @Override public void setMetadata(String metadataKey, org.bukkit.metadata.MetadataValue newMetadataValue) { metadata.put(metadataKey, newMetadataValue); }

    private volatile boolean persistent = true, invulnerable, silent, customNameVisible;

    @Override public java.util.concurrent.CompletableFuture<Boolean> teleportAsync(Location location) {
        // Moves at once and always completes with true, where Paper's can complete later or with
        // false.
        setLocation(location);
        return java.util.concurrent.CompletableFuture.completedFuture(true);
    }

    @Override public boolean isPersistent() { return persistent; }

    @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }

    @Override public boolean isInvulnerable() { return invulnerable; }

    @Override public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    @Override public boolean isSilent() { return silent; }

    @Override public void setSilent(boolean silent) { this.silent = silent; }

    @Override public boolean isCustomNameVisible() { return customNameVisible; }

    @Override public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    @Override public boolean isValid() { return !dead; }

    @Override public void remove() {
        dead = true;
        if (getWorld() instanceof HostWorld world) world.removeEntity(this);
        org.bukkit.Bukkit.getPluginManager().callEvent(new com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent(this));
    }
}
