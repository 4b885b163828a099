// The host's item display: an entity of no size showing an item, untransformed.
package paper.host;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HostItemDisplay extends HostEntity implements ItemDisplay {
    HostItemDisplay(Location location) {
        super(UUID.randomUUID(), location, 0, 0);
    }

    @Override public Transformation getTransformation() {
        return new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    }
}
