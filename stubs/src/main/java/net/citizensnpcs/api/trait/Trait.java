// Stand-in of the Citizens API: a behaviour attached to one NPC.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

public abstract class Trait {

    private NPC npc;

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }

    public NPC getNPC() {
        return npc;
    }
}
