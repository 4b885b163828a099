// Stand-in for Paper's PlayerProfile: a player's id and name.
package com.destroystokyo.paper.profile;

import java.util.UUID;

public interface PlayerProfile {
    UUID getId();

    String getName();
}
