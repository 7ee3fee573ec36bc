// Stand-in of the game server's API: the block types the plug-in and the flat world use.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, COBBLESTONE, DEEPSLATE, IRON_ORE, COAL_ORE, DIAMOND_ORE, NETHERRACK,
    TORCH, WALL_TORCH, SOUL_TORCH, SOUL_WALL_TORCH;

    public boolean isAir() {
        return this == AIR;
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
