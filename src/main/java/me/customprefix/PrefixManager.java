/*
 * Keeps each player's prefix text, gradient colours and last change time in a concurrent map keyed
 * by UUID. load fills the map from prefixes.yml in the plug-in's data folder, and save writes the
 * whole map back. get and set touch only the map, so a change reaches the file only at the next
 * save, and load has to run before players are looked up.
 */
package me.customprefix;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Every player's saved prefix, kept in prefixes.yml in the data folder across restarts. */
public final class PrefixManager {
  private final CustomPrefixGUIPlugin plugin;
  // Concurrent, because the chat handlers read it off the main thread.
  private final Map<UUID, PrefixData> prefixes = new ConcurrentHashMap<>();

  public PrefixManager(CustomPrefixGUIPlugin plugin) {
    this.plugin = plugin;
  }

  public void load() {
    var file = file();
    // No file yet: nobody has saved a prefix.
    if (!file.exists())
      return;
    var yaml = YamlConfiguration.loadConfiguration(file);
    // Each top-level key must be a UUID string, because UUID.fromString throws on anything else
    // and stops the load. A missing changed value reads as 0.
    for (String key : yaml.getKeys(false)) {
      prefixes.put(UUID.fromString(key), new PrefixData(
          yaml.getString(key + ".prefix"),
          yaml.getString(key + ".start"),
          yaml.getString(key + ".end"),
          yaml.getLong(key + ".changed")));
    }
  }

  public void save() {
    // Builds a fresh YAML tree from the map and overwrites the file, so the file matches the map
    // as it stands at the call. An I/O failure is only logged.
    var yaml = new YamlConfiguration();
    prefixes.forEach((uuid, data) -> {
      yaml.set(uuid + ".prefix", data.prefixText());
      yaml.set(uuid + ".start", data.startHex());
      yaml.set(uuid + ".end", data.endHex());
      yaml.set(uuid + ".changed", data.lastChangedMillis());
    });
    try {
      yaml.save(file());
    } catch (IOException e) {
      plugin.getLogger().severe("Could not save prefixes: " + e.getMessage());
    }
  }

  public @Nullable PrefixData get(@NotNull UUID uuid) {
    return prefixes.get(uuid);
  }

  public void set(@NotNull UUID uuid, @NotNull PrefixData data) {
    prefixes.put(uuid, data);
  }

  private File file() {
    return new File(plugin.getDataFolder(), "prefixes.yml");
  }
}
