// Stand-in of the Citizens plug-in: enabled as "Citizens", it gives CitizensAPI a fresh NPC registry.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.plugin.java.JavaPlugin;

public class CitizensPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        CitizensAPI.registry = new NPCRegistry();
    }
}
