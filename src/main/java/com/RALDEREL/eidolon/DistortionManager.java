/*
 * Produces short, player-targeted scare effects: sounds, client-only block changes, fake chat
 * lines, a shove toward darkness and a brief skin swap. triggerRandomDistortion picks among six of
 * them, while the mirror and torch effects are also called directly from event handlers. Effects
 * that undo themselves schedule a delayed task, and the skin swap keeps each player's real profile
 * in originalProfiles until its revert runs.
 */
package com.RALDEREL.eidolon;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class DistortionManager {

    private final JavaPlugin plugin;
    private final Random random = new Random();
    private final Map<UUID, PlayerProfile> originalProfiles = new HashMap<>();

    public DistortionManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void triggerRandomDistortion(Player player) {
        // nextInt(6) yields 0 to 5, one per case, so each effect has a 1-in-6 chance.
        int effect = random.nextInt(6);

        switch (effect) {
            case 0 -> playEerieSound(player);
            case 1 -> createFakeBlockGlitch(player);
            case 2 -> sendFakeMessage(player);
            case 3 -> triggerSpatialPull(player);
            case 4 -> triggerChatMimic(player);
            case 5 -> triggerMirrorHallucination(player);
        }
    }

    public void triggerMirrorHallucination(Player player) {
        // temporarily set a skin that looks like Eidolon's face
        // While an earlier hallucination shows, the profile it saved stays the original.
        PlayerProfile originalProfile = originalProfiles.computeIfAbsent(player.getUniqueId(), id -> player.getPlayerProfile());
        PlayerProfile eidolonProfile = Bukkit.createProfile(UUID.randomUUID(), "Eidolon");

        String texture = plugin.getConfig().getString("entity-skin.value", 
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmViNTY0MTYyY2UyOGY5ODdlM2U2YTljZDZkZDBkYzY0ZjM4OTkzZjE2OTIyNzkyMWY2MWVhOWM2ZjY4In19fQ==");
        String signature = plugin.getConfig().getString("entity-skin.signature", "");
        
        // An empty or missing signature is passed as null, so the property is unsigned rather than
        // carrying an empty signature.
        eidolonProfile.setProperty(new ProfileProperty("textures", texture, (signature == null || signature.isEmpty()) ? null : signature));
        
        player.setPlayerProfile(eidolonProfile);
        player.playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.0f, 0.5f);
        
        // revert after a short "glance" (15 ticks)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Runs 15 ticks (about 0.75 s) later; removing the entry first lets the next
            // hallucination capture the profile afresh, and the online check skips players who
            // left.
            originalProfiles.remove(player.getUniqueId());
            if (player.isOnline()) {
                player.setPlayerProfile(originalProfile);
            }
        }, 15L);
    }

    public void handleTorchPlace(Player player, Block block) {
        // Only the four torch block types continue; any other placed block returns with no effect.
        if (block.getType() != Material.TORCH && block.getType() != Material.WALL_TORCH &&
                block.getType() != Material.SOUL_TORCH && block.getType() != Material.SOUL_WALL_TORCH) return;

        // if placed in a low light area, there's a 15% chance it just "vanishes"
        if (block.getLightLevel() < 10 && random.nextDouble() < 0.15) {
            // Uses the light level at the placed block, then a 15% roll; removal waits 2 ticks and
            // re-checks the type, so a torch broken or replaced in between is left alone.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (block.getType() == Material.TORCH || block.getType() == Material.WALL_TORCH ||
                        block.getType() == Material.SOUL_TORCH || block.getType() == Material.SOUL_WALL_TORCH) {
                    block.setType(Material.AIR);
                    player.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_BITE, 1.0f, 0.5f);
                    player.spawnParticle(Particle.SMOKE, block.getLocation().add(0.5, 0.5, 0.5), 10);
                }
            }, 2L);
        }
    }

    public void triggerSpatialPull(Player player) {
        // find a darkish block nearby and pull the player's velocity towards it
        Location loc = player.getLocation();
        // Scans an 11×5×11 box (605 blocks) in x, y, z order and acts on the first dark air block
        // that qualifies; if none does, nothing happens.
        for (int x = -5; x <= 5; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -5; z <= 5; z++) {
                    Block b = loc.clone().add(x, y, z).getBlock();
                    if (b.getLightLevel() < 5 && b.getType().isAir()) {
                        Vector toDark = b.getLocation().toVector().subtract(loc.toVector());
                        // only pull if we are "looking away" from it
                        Vector look = player.getLocation().getDirection();
                        // A negative dot product means the block lies more than 90 degrees from
                        // the view direction, i.e. behind the player.
                        if (look.normalize().dot(toDark.normalize()) < 0) {
                            // The velocity is replaced, not added to, by a vector of length 1.2
                            // aimed from the player's feet at the block's corner.
                            player.setVelocity(toDark.normalize().multiply(1.2));
                            player.playSound(player.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 1.0f, 0.5f);
                            return;
                        }
                    }
                }
            }
        }
    }

    public void triggerChatMimic(Player player) {
        // Excludes the target by UUID; with no one else online the method returns without sending
        // anything.
        List<Player> others = Bukkit.getOnlinePlayers().stream()
                .filter(p -> !p.getUniqueId().equals(player.getUniqueId()))
                .collect(Collectors.toList());
        if (others.isEmpty()) return;

        Player mimic = others.get(random.nextInt(others.size()));
        String[] messages = {"help me, it's so dark here...", "did you see that?", "run.", "where are you?", "stop looking at me."};
        // §r resets formatting and the angle-bracket prefix imitates a normal chat line, so it
        // seems to come from the chosen player; only the target receives it.
        String fakeMsg = "§r<" + mimic.getName() + "> " + messages[random.nextInt(messages.length)];
        player.sendMessage(fakeMsg);
    }

    private void playEerieSound(Player player) {
        Sound[] eerieSounds = {
                Sound.AMBIENT_CAVE,
                Sound.ENTITY_ENDERMAN_STARE,
                Sound.ENTITY_CREEPER_PRIMED,
                Sound.BLOCK_GLASS_BREAK,
                Sound.ENTITY_PLAYER_HURT
        };
        Sound sound = eerieSounds[random.nextInt(eerieSounds.length)];
        // The sound source is offset by −2 to 2 blocks on x and z so it seems to come from nearby.
        player.playSound(player.getLocation().add(random.nextInt(5) - 2, 0, random.nextInt(5) - 2), sound, 0.5f, 0.5f);
    }

    private void createFakeBlockGlitch(Player player) {
        // Offsets span −5 to 4 on x and z and −1 to 1 on y; a target block of type AIR returns
        // early.
        Location loc = player.getLocation().add(random.nextInt(10) - 5, random.nextInt(3) - 1, random.nextInt(10) - 5);
        Material original = loc.getBlock().getType();

        if (original == Material.AIR) return;

        // sendBlockChange alters only this player's view; after 40 ticks (2 s) the block data read
        // from the world at that moment is resent, restoring the real view even if the block
        // changed meanwhile.
        player.sendBlockChange(loc, Material.NETHERRACK.createBlockData());

        // revert after a few seconds
        Bukkit.getScheduler().runTaskLater(plugin, () -> player.sendBlockChange(loc, loc.getBlock().getBlockData()), 40L);
    }

    private void sendFakeMessage(Player player) {
        String[] fakeMessages = {
                "Player joined the game",
                "Player left the game",
                "I see you.",
                "Don't turn around."
        };
        player.sendMessage(fakeMessages[random.nextInt(fakeMessages.length)]);
    }
}
