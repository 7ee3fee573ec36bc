// Stand-in of the Citizens API: creates NPCs and lists every one it created.
package net.citizensnpcs.api.npc;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.EntityType;

public class NPCRegistry implements Iterable<NPC> {

    private final List<NPC> npcs = new CopyOnWriteArrayList<>();

    public NPC createNPC(EntityType type, String name) {
        NPC npc = new NPC(name);
        npcs.add(npc);
        return npc;
    }

    @Override
    public Iterator<NPC> iterator() {
        return npcs.iterator();
    }
}
