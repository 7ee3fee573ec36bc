// Stand-in of the game server's API: a player's name, UUID and properties such as the skin texture.
package com.destroystokyo.paper.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerProfile {

    private final UUID id;
    private final String name;
    private final Map<String, ProfileProperty> properties = new HashMap<>();

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setProperty(ProfileProperty property) {
        properties.put(property.getName(), property);
    }
}
