// Stand-in of the game server's API: an online player; what reaches it is printed as "[name] ...".
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public class Player implements HumanEntity {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private Location location;
    private double health = 20;
    private boolean op;
    private PlayerProfile profile;
    private String listHeader = "";

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.profile = new PlayerProfile(uuid, name);
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location location) {
        // No PlayerTeleportEvent is fired here, unlike Bukkit.
        this.location = location.clone();
    }

    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** An operator has every permission, anyone else none. */
    public boolean hasPermission(String permission) {
        // Bukkit also grants non-operators the permissions whose default is true.
        return op;
    }

    public double getHealth() {
        return health;
    }

    public void damage(double amount) {
        // Health stops at 0 here, but the player does not die and no PlayerDeathEvent fires, as it
        // does in Bukkit.
        health = Math.max(0, health - amount);
        print("damage " + amount + ", health " + health);
    }

    /** The other online players in the same world within the box around this player. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        // Bukkit also returns mobs, items and other entities in the box.
        return server.getOnlinePlayers().stream().filter(p -> p != this && p.getWorld() == getWorld()
                && Math.abs(p.location.getX() - location.getX()) <= x
                && Math.abs(p.location.getY() - location.getY()) <= y
                && Math.abs(p.location.getZ() - location.getZ()) <= z).collect(Collectors.toList());
    }

    public void sendMessage(String message) {
        print(message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound " + sound);
    }

    public void addPotionEffect(PotionEffect effect) {
        print("potion " + effect.getType() + " " + effect.getDuration() + " " + effect.getAmplifier());
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        print("particle " + particle + " x" + count + " at " + location);
    }

    public void setVelocity(Vector velocity) {
        // The player is not moved here.
        print("velocity " + velocity);
    }

    public void sendBlockChange(Location location, BlockData data) {
        print("block change " + data.getMaterial() + " at " + location);
    }

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
        print("profile " + profile.getName());
    }

    public String getPlayerListHeader() {
        return listHeader;
    }

    public void setPlayerListHeader(String header) {
        listHeader = header;
        print("header " + header);
    }

    private void print(String line) {
        server.print("[" + name + "] " + line);
    }
}
