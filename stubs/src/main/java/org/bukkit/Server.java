// Stand-in of the game server: its worlds, online players, plug-ins, commands and scheduler, and the
// list of every line printed of what reaches a player, a world or an NPC.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.citizensnpcs.api.CitizensPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** Every printed line, without colour codes, in order. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    /** The console as a command sender: it has every permission. */
    public final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    private final File pluginsDir;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JavaPlugin> commands = new HashMap<>();

    /** Becomes the server that Bukkit serves; enables the Citizens stand-in when asked to. */
    public Server(File pluginsDir, boolean withCitizens) {
        this.pluginsDir = pluginsDir;
        Bukkit.setServer(this);
        if (withCitizens) {
            pluginManager.enablePlugin(new CitizensPlugin(), "Citizens", new File(pluginsDir, "Citizens"));
        }
    }

    /**
     * Loads a plug-in as the server does: reads plugin.yml from the class loader, creates its main
     * class, registers its commands and enables it, with its data folder under the plug-ins folder.
     */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main").toString(), true, loader)
                .getDeclaredConstructor().newInstance();
        if (description.get("commands") instanceof Map<?, ?> names) {
            names.keySet().forEach(label -> commands.put(label.toString(), plugin));
        }
        pluginManager.enablePlugin(plugin, name, new File(pluginsDir, name));
        return plugin;
    }

    /** Runs "label args..." as the sender, through onCommand of the plug-in that lists the label. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        JavaPlugin plugin = commands.get(words[0].toLowerCase());
        if (plugin == null || !plugin.isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A player named name joins in the world "world" at 0.5 64 0.5. */
    public Player join(String name) {
        Player player = new Player(this, name, new Location(getWorld("world"), 0.5, 64, 0.5));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public synchronized World getWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new World(this, n));
    }

    /** Prints the line to standard output and keeps it in output. */
    public void print(String line) {
        line = line.replaceAll("§.", "");
        System.out.println(line);
        output.add(line);
    }
}
