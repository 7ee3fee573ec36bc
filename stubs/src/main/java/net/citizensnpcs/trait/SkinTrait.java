// Stand-in of the Citizens trait that gives an NPC a player's skin, by name or by texture.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

public class SkinTrait extends Trait {

    private String skinName;
    private String signature;
    private String texture;

    public void setSkinName(String skinName) {
        this.skinName = skinName;
        getNPC().print("skin " + skinName);
    }

    public void setSkinPersistent(String skinName, String signature, String texture) {
        this.skinName = skinName;
        this.signature = signature;
        this.texture = texture;
        getNPC().print("skin " + skinName + (texture == null || texture.isEmpty() ? "" : " with a texture"));
    }
}
