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

    protected HostEntity(UUID uuid, Location location, double width, double height) {
        this.uuid = uuid;
        this.location = location.clone();
        this.width = width;
        this.height = height;
    }

    /** Moves the entity; the host has no teleport events. */
    public void setLocation(Location location) { this.location = location.clone(); }

    @Override public UUID getUniqueId() { return uuid; }

    @Override public Location getLocation() { return location.clone(); }

    @Override public World getWorld() { return location.getWorld(); }

    @Override public double getWidth() { return width; }

    @Override public double getHeight() { return height; }
}
