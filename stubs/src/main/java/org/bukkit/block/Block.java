// Stand-in of the game server's API: one block of a stand-in World.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    public int getLightLevel() {
        // Only the height and the world time count here, so torches give no light, unlike Bukkit.
        return world.getLightAt(y);
    }

    public BlockData getBlockData() {
        return getType().createBlockData();
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
