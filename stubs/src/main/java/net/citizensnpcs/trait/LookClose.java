// Stand-in of the Citizens trait that turns an NPC to face nearby players.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

public class LookClose extends Trait {

    private boolean enabled;

    public void lookClose(boolean enabled) {
        this.enabled = enabled;
        getNPC().print("look-close " + enabled);
    }
}
