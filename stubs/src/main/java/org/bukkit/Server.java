// Stand-in of the Paper server that loads this plug-in; not a Minecraft server. It enables the
// plug-in from its plugin.yml and plays console lines as players' actions, printing what each
// player sees and hears:
//   join|quit <player>, chat <player> <text or /command>, click <player> <raw slot>,
//   drag <player> <raw slot>..., close <player>, perm <player> <node> true|false,
//   stop, or any other line as a console command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
  private static final LegacyComponentSerializer LEGACY =
      LegacyComponentSerializer.builder().character('§').hexColors().build();

  private final PrintStream out;
  private final BukkitScheduler scheduler = new BukkitScheduler();
  private final PluginManager pluginManager = new PluginManager();
  private final Map<String, Player> players = new HashMap<>();
  // Permissions set from the console, by "<player> <node>".
  private final Map<String, Boolean> permissions = new HashMap<>();
  private final CommandSender console = message -> print("console", message);
  private Map<String, Object> description;
  private JavaPlugin plugin;

  public Server(PrintStream out) {
    this.out = out;
    Bukkit.server = this;
  }

  /** Starts with the plug-in jar named first, its data in plugins/ under the working directory. */
  public static void main(String[] args) throws Exception {
    var server = new Server(System.out);
    var jar = new URL[] {new File(args[0]).toURI().toURL()};
    server.enable(new URLClassLoader(jar, Server.class.getClassLoader()), new File("plugins"));
    var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
      try {
        server.run(line);
      } catch (RuntimeException e) {
        server.print("server", "error: " + e);
      }
    }
    server.disable();
  }

  /** Reads plugin.yml through the loader, creates the main class with its data folder, enables it. */
  public JavaPlugin enable(ClassLoader loader, File pluginsFolder) throws Exception {
    try (var in = loader.getResourceAsStream("plugin.yml")) {
      description = new Yaml().load(in);
    }
    var name = (String) description.get("name");
    plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
    plugin.init(this, new File(pluginsFolder, name), description);
    plugin.onEnable();
    print("server", "enabled " + name);
    return plugin;
  }

  public void disable() {
    plugin.onDisable();
    print("server", "disabled " + description.get("name"));
  }

  /** Plays one console line, then runs the scheduled tasks tick by tick until none are left. */
  public void run(String line) {
    var words = line.trim().split(" +");
    var player = players.get(words.length > 1 ? words[1] : "");
    switch (words[0]) {
      case "join" -> {
        player = new Player(this, words[1]);
        players.put(words[1], player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
      }
      case "quit" -> {
        player.closeInventory();
        players.remove(words[1]);
        pluginManager.callEvent(new PlayerQuitEvent(player));
      }
      case "chat" -> chat(player, line.trim().split(" +", 3)[2]);
      case "click" -> report(player, "click",
          new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[2])));
      case "drag" -> report(player, "drag", new InventoryDragEvent(player.getOpenInventory()));
      case "close" -> player.closeInventory();
      case "perm" -> permissions.put(words[1] + " " + words[2], Boolean.parseBoolean(words[3]));
      default -> dispatch(console, line.trim());
    }
    while (scheduler.tick()) {}
  }

  private void report(Player player, String what, Event event) {
    pluginManager.callEvent(event);
    if (event.isCancelled())
      print(player.getName(), what + " cancelled");
  }

  private void chat(Player player, String text) {
    if (text.startsWith("/")) {
      dispatch(player, text.substring(1));
      return;
    }
    var event = new AsyncChatEvent(player, Component.text(text));
    pluginManager.callEvent(event);
    if (!event.isCancelled())
      print("chat", legacy(event.renderer().render(player, player.displayName(), event.message(), console)));
  }

  private void dispatch(CommandSender sender, String line) {
    var words = line.split(" +");
    var command = plugin.getCommand(words[0]);
    if (command == null)
      sender.sendMessage("Unknown command. Type \"/help\" for help.");
    else
      command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
  }

  /** What the server set for the player, else the permission's default in plugin.yml. */
  public boolean hasPermission(Player player, String node) {
    var set = permissions.get(player.getName() + " " + node);
    if (set != null)
      return set;
    var declared = (Map<?, ?>) ((Map<?, ?>) description.getOrDefault("permissions", Map.of())).get(node);
    return declared != null && Boolean.TRUE.equals(declared.get("default"));
  }

  public Player getPlayer(String name) {
    return players.get(name);
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  public void print(String who, String text) {
    out.println("[" + who + "] " + text);
  }

  /** Legacy text with hex colours, so that a gradient can be read. */
  public static String legacy(Component component) {
    return LEGACY.serialize(component);
  }
}
