// Stand-in of the game server's API: a flat world (stone below y=64, air above) with its time and weather.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    private final Server server;
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private long time;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public Environment getEnvironment() {
        // Decided by the name here: a name ending in _nether gives NETHER, any other name NORMAL,
        // and THE_END never comes back; Bukkit reports the environment the world was created with.
        return name.endsWith("_nether") ? Environment.NETHER : Environment.NORMAL;
    }

    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).collect(Collectors.toList());
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getTypeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        print("block " + type + " at " + x + " " + y + " " + z);
    }

    /** 0 underground (below y=64) or at night (time 13000 to 22999), else 15. */
    public int getLightAt(int y) {
        long dayTime = time % 24000;
        return y < 64 || (dayTime >= 13000 && dayTime < 23000) ? 0 : 15;
    }

    public int getHighestBlockYAt(Location location) {
        int y = 319;
        while (y > -64 && getTypeAt((int) Math.floor(location.getX()), y, (int) Math.floor(location.getZ())).isAir()) {
            y--;
        }
        return y;
    }

    public void setTime(long time) {
        this.time = time;
        print("time " + time);
    }

    public void setStorm(boolean storm) {
        print("storm " + storm);
    }

    public void setThundering(boolean thundering) {
        print("thundering " + thundering);
    }

    public void strikeLightningEffect(Location location) {
        print("lightning at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // The offsets and extra are ignored here; Bukkit uses them to spread the particles.
        print("particle " + particle + " x" + count + " at " + location);
    }

    private void print(String line) {
        server.print("[" + name + "] " + line);
    }
}
