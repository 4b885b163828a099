// Stand-in for ModelEngine's BukkitEntityData: who sees a Bukkit entity's model.
package com.ticxo.modelengine.api.entity.data;

import java.util.function.Predicate;
import org.bukkit.entity.Player;

public interface BukkitEntityData extends IEntityData {
    TrackedEntity getTracked();

    interface TrackedEntity {
        void setPlayerPredicate(Predicate<Player> predicate);
    }
}
