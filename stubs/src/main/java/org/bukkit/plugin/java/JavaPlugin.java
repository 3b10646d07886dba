// Stand-in of the Paper API: the base of a plug-in's main class, which the stand-in server creates
// and hands its data folder and plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
  private final Map<String, Command> commands = new HashMap<>();
  private Server server;
  private File dataFolder;
  private YamlConfiguration config;

  /** Called by the stand-in server before onEnable, in place of the real loader's setup. */
  @SuppressWarnings("unchecked")
  public final void init(Server server, File dataFolder, Map<String, Object> description) {
    this.server = server;
    this.dataFolder = dataFolder;
    var declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
    declared.forEach((name, info) -> commands.put(name, new Command(info == null ? null : (String) info.get("usage"))));
  }

  public void onEnable() {}

  public void onDisable() {}

  public Server getServer() {
    return server;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public Logger getLogger() {
    return Logger.getLogger(getClass().getSimpleName());
  }

  /** The command declared in plugin.yml, else null. */
  public Command getCommand(String name) {
    return commands.get(name);
  }

  /** Copies the jar's config.yml into the data folder when it is not there yet. */
  public void saveDefaultConfig() {
    var file = new File(dataFolder, "config.yml");
    if (file.exists())
      return;
    try (var in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      Files.createDirectories(dataFolder.toPath());
      Files.copy(in, file.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public YamlConfiguration getConfig() {
    if (config == null)
      config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    return config;
  }
}
