// Stand-in of the Citizens API: an NPC's data, kept by key.
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

public class MetadataStore {

    private final Map<String, Object> values = new HashMap<>();

    public void setPersistent(String key, Object value) {
        values.put(key, value);
    }
}
