// Stand-in of the Citizens API: the entity an NPC walks after.
package net.citizensnpcs.api.ai;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Entity;

public class Navigator {

    private final NPC npc;
    private Entity target;

    public Navigator(NPC npc) {
        this.npc = npc;
    }

    /** Prints when the target changes. */
    public void setTarget(Entity target, boolean aggressive) {
        if (this.target != target) {
            npc.print("follows " + target.getName());
        }
        this.target = target;
    }

    public void cancelNavigation() {
        if (target != null) {
            npc.print("stops");
        }
        target = null;
    }
}
