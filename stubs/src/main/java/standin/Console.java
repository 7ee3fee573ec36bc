// Stand-in of the game server's start: loads DIR/plugins/*.jar, ticks 20 times a second and turns
// console lines from standard input into what the server would do.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;

public final class Console {

    private final Server server;
    private final BlockingQueue<Runnable> serverThreadWork = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    private Console(Server server) {
        this.server = server;
    }

    /** java -jar eidolon-stubs.jar DIR [--without-citizens] */
    public static void main(String[] args) throws Exception {
        File pluginsDir = new File(args[0], "plugins");
        Server server = new Server(pluginsDir, !Arrays.asList(args).contains("--without-citizens"));
        // Jars load in whatever order listFiles returns, with no ordering by declared dependencies
        // as the real server does.
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[]{ jar.toURI().toURL() }, Console.class.getClassLoader()));
        }
        Console console = new Console(server);
        Thread reader = new Thread(console::readLines, "console");
        reader.setDaemon(true);
        reader.start();
        while (console.running) {
            server.getScheduler().tick();
            for (Runnable work; (work = console.serverThreadWork.poll()) != null; ) {
                work.run();
            }
            // The sleep is a fixed 50 ms after each round, so a slow round lowers the tick rate;
            // the real server shortens its wait by the time the tick took.
            Thread.sleep(50);
        }
        List<Plugin> plugins = server.getPluginManager().getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) {
            server.getPluginManager().disablePlugin(plugins.get(i));
        }
        System.exit(0);
    }

    /** Until "stop" or end of input; chat and wait run here, every other line on the server thread. */
    private void readLines() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                String[] words = line.trim().split("\\s+");
                try {
                    if (words[0].equals("chat")) {
                        String text = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
                        server.getPluginManager().callEvent(new AsyncChatEvent(player(words[1]), Component.text(text)));
                    } else if (words[0].equals("wait")) {
                        Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                    } else {
                        FutureTask<Void> work = new FutureTask<>(() -> run(words), null);
                        serverThreadWork.add(work);
                        work.get();
                    }
                } catch (Exception e) {
                    System.out.println("Could not run \"" + line + "\": " + (e.getCause() != null ? e.getCause() : e));
                }
            }
        } catch (Exception e) {
            System.out.println("Console closed: " + e);
        }
        running = false;
    }

    private void run(String[] w) {
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(w[1]));
            case "op" -> player(w[1]).setOp(true);
            case "move" -> {
                // move NAME X Y Z [YAW PITCH] [WORLD]: an even word count ends with a world.
                Player player = player(w[1]);
                Location from = player.getLocation();
                player.teleport(new Location(w.length % 2 == 0 ? server.getWorld(w[w.length - 1]) : from.getWorld(),
                        Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        w.length >= 7 ? Float.parseFloat(w[5]) : from.getYaw(), w.length >= 7 ? Float.parseFloat(w[6]) : from.getPitch()));
                // Nothing checks whether a listener cancelled this event after the teleport, so
                // the player stays moved; the real server sends a player back on a cancelled move.
                server.getPluginManager().callEvent(new PlayerMoveEvent(player));
            }
            case "place" -> {
                Block block = block(player(w[1]), w, 3);
                block.setType(Material.valueOf(w[2].toUpperCase()));
                server.getPluginManager().callEvent(new BlockPlaceEvent(block, player(w[1])));
            }
            case "break" -> {
                Block block = block(player(w[1]), w, 2);
                server.getPluginManager().callEvent(new BlockBreakEvent(block, player(w[1])));
                // The block becomes air even if a listener cancelled the break; the real server
                // then leaves it in place.
                block.setType(Material.AIR);
            }
            case "open" -> server.getPluginManager().callEvent(new InventoryOpenEvent(player(w[1])));
            case "die" -> server.getPluginManager().callEvent(new PlayerDeathEvent(player(w[1])));
            case "time" -> server.getWorld("world").setTime(Long.parseLong(w[1]));
            case "tick" -> {
                for (int i = 0; i < Integer.parseInt(w[1]); i++) {
                    server.getScheduler().tick();
                }
            }
            default -> {
                if (w.length < 2 || !w[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line");
                }
                String command = String.join(" ", Arrays.copyOfRange(w, 1, w.length)).substring(1);
                server.dispatchCommand(w[0].equals("console") ? server.console : player(w[0]), command);
            }
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }
        return player;
    }

    private static Block block(Player player, String[] w, int first) {
        return player.getWorld().getBlockAt(Integer.parseInt(w[first]), Integer.parseInt(w[first + 1]), Integer.parseInt(w[first + 2]));
    }
}
