/*
 * Wires the managers together and routes server events to them. onEnable refuses to run without
 * the Citizens plugin, reads config, builds each manager, registers this class as listener and
 * starts three repeating tasks: random check-ins and scares, stalker ticks, and an alone-status
 * scan. Join, death and chat events, plus the check-in timer, go through triggerInteraction, which
 * asks AIService for a reply asynchronously and sends it back on the main thread. CooldownManager
 * gates those requests and is updated only when a reply is delivered.
 */
package com.RALDEREL.eidolon;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.util.Random;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class EidolonPlugin extends JavaPlugin implements Listener {

    private AIService aiService;
    private PlayerTracker playerTracker;
    private CooldownManager cooldownManager;
    private DistortionManager distortionManager;
    private MimicManager mimicManager;
    private EntityManager entityManager;
    private TabFlickerManager tabFlickerManager;
    private final Random random = new Random();

    @Override
    public void onEnable() {
        // Disabling and returning early leaves every manager field null, which onDisable accounts
        // for.
        if (getServer().getPluginManager().getPlugin("Citizens") == null || !getServer().getPluginManager().getPlugin("Citizens").isEnabled()) {
            getLogger().severe("Citizens 2.0 was not found or is disabled! Eidolon requires Citizens to function.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Writes the bundled config.yml into the data folder only if none exists yet.
        saveDefaultConfig();

        String apiKey = getConfig().getString("api-key");
        // A missing or placeholder key is only logged; startup continues and the value is still
        // passed to AIService.
        if (apiKey == null || apiKey.isEmpty() || apiKey.equals("YOUR_API_KEY")) {
            getLogger().severe("!!! API KEY IS MISSING OR INVALID !!! Please set your API key in config.yml");
        } else {
            // Math.min keeps substring in range for keys shorter than four characters; only that
            // prefix is logged.
            getLogger().info("API Key loaded (starts with: " + apiKey.substring(0, Math.min(apiKey.length(), 4)) + "...)");
        }
        String model = getConfig().getString("model", "llama-3.3-70b-versatile");
        String baseUrl = getConfig().getString("api-base-url", "https://api.groq.com/openai/v1/chat/completions");

        long playerCooldown = getConfig().getLong("cooldowns.player-interaction", 5);
        long globalCooldown = getConfig().getLong("cooldowns.global-chat", 2);

        // Conversation history is given a history subfolder of the plugin's data folder.
        this.aiService = new AIService(apiKey, model, baseUrl, getLogger(), new File(getDataFolder(), "history"));
        this.playerTracker = new PlayerTracker();
        this.cooldownManager = new CooldownManager(playerCooldown, globalCooldown);
        this.distortionManager = new DistortionManager(this);
        this.mimicManager = new MimicManager(this);
        this.entityManager = new EntityManager(this);
        this.tabFlickerManager = new TabFlickerManager(this);

        getServer().getPluginManager().registerEvents(this, this);

        double frequency = getConfig().getDouble("message-frequency", 0.1);
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // message-frequency acts as expected triggers per player per minute: each 5-second
                // pass uses frequency·5/60, so 0.1 gives about 0.0083 per player, distortions half
                // that and mimics a fifth.
                double chance = (frequency / 60.0) * 5.0;
                if (random.nextDouble() < chance) {
                    triggerInteraction(player, "Random check-in");
                }
                // occasionally trigger distortions even without AI
                if (random.nextDouble() < (chance * 0.5)) {
                    distortionManager.triggerRandomDistortion(player);
                }
                // spawn a mimic occasionally
                if (random.nextDouble() < (chance * 0.2)) {
                    mimicManager.spawnMimic(player);
                }
            }
        }, 100L, 100L); // check every 5 seconds

        // stalking timer (every 2 seconds)
        Bukkit.getScheduler().runTaskTimer(this, () -> entityManager.tick(), 40L, 40L);

        // alone tracking timer
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // A player counts as alone if they are the only one in their world or no other
                // player is within a 32-block box around them; this scan runs every 200 ticks (10
                // s).
                boolean isAlone = player.getWorld().getPlayers().size() == 1 || player.getNearbyEntities(32, 32, 32).stream()
                        .noneMatch(e -> e instanceof Player && e != player);
                playerTracker.updateStatus(player, isAlone);
            }
        }, 200L, 200L);

        getLogger().info("Eidolon has awakened.");
    }

    // event handling
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        triggerInteraction(event.getPlayer(), "Player joined the server.");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        entityManager.onPlayerQuit(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        playerTracker.trackMovement(event.getPlayer());
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        distortionManager.handleTorchPlace(event.getPlayer(), event.getBlock());
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        playerTracker.trackMining(event.getPlayer(), event.getBlock());
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (event.getPlayer() instanceof Player player) {
            distortionManager.triggerMirrorHallucination(player);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // Recorded before triggerInteraction, which reads the same tracker's stats to build its
        // context.
        playerTracker.recordDeath(event.getEntity().getUniqueId());
        triggerInteraction(event.getEntity(), "Player died.");
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        // debug chat detection
        getLogger().info("DEBUG: Chat event detected from " + event.getPlayer().getName());
        // The chat component is flattened to plain text before being passed as context.
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        triggerInteraction(event.getPlayer(), "Player said: " + message);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("eidolon.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }

        // Needs both the subcommand and a player name; any other input falls through to the help
        // text.
        if (args.length >= 2 && args[0].equalsIgnoreCase("jumpscare")) {
            // Only online players are found, so an offline name reports not found.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found.");
                return true;
            }

            // Spawns at once, bypassing the 60-second gap and 5% roll used by the timer.
            entityManager.forceSpawnStalker(target);
            sender.sendMessage(ChatColor.DARK_RED + "The shadows are now hunting " + target.getName() + "...");
            return true;
        }

        sender.sendMessage(ChatColor.GOLD + "Eidolon Admin Commands:");
        sender.sendMessage(ChatColor.YELLOW + "/eidolon jumpscare <player> - Force a manifestation.");
        // Returning true in every branch stops Bukkit from also printing the command's usage
        // message.
        return true;
    }

    private void debug(String message) {
        // debug-mode is read on each call rather than cached at enable.
        if (getConfig().getBoolean("debug-mode", false)) {
            getLogger().info("[DEBUG] " + message);
        }
    }

    private void triggerInteraction(Player player, String reason) {
        // canInteract only checks; nothing is recorded here, so a blocked or failed request leaves
        // the cooldown untouched.
        if (!cooldownManager.canInteract(player.getUniqueId())) {
            debug("Interaction blocked by cooldown for " + player.getName());
            return;
        }

        debug("Triggering AI interaction for " + player.getName() + ". Reason: " + reason);

        String context = playerTracker.getStats(player.getUniqueId()).getSummary() +
                " Reason: " + reason;

        // The future's callback may run off the main thread, so sending and the cooldown update
        // are moved back with runTask; null or empty replies are dropped without touching the
        // cooldown.
        aiService.getResponse(player.getUniqueId(), player.getName(), context).thenAccept(message -> {
            if (message != null && !message.isEmpty()) {
                Bukkit.getScheduler().runTask(this, () -> {
                    player.sendMessage(ChatColor.WHITE + "Eidolon: " + message);
                    cooldownManager.updateLastInteraction(player.getUniqueId());
                    debug("Sent AI response to " + player.getName());
                });
            }
        });
    }

    @Override
    public void onDisable() {
        // Null when onEnable exited early without Citizens. Each online player's stalker and look
        // state is cleared as on quit.
        if (entityManager != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                entityManager.onPlayerQuit(player.getUniqueId());
            }
            debug("Cleaned up stalking entities.");
        }
        if (mimicManager != null) {
            debug("Closing mimic systems.");
        }
        getLogger().info("Eidolon returns to the shadows.");
    }
}
