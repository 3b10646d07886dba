// Stand-in of the Paper API: a YAML file's values by dotted path, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
  private Map<String, Object> root = new LinkedHashMap<>();

  /** An unreadable or missing file gives an empty configuration, as on the server. */
  public static YamlConfiguration loadConfiguration(File file) {
    var config = new YamlConfiguration();
    try (var in = new FileInputStream(file)) {
      Map<String, Object> map = new Yaml().load(in);
      if (map != null)
        config.root = map;
    } catch (IOException e) {
      System.err.println("Cannot load " + file + ": " + e);
    }
    return config;
  }

  /** The top-level keys; deep listing is left out, as nothing asks for it. */
  public Set<String> getKeys(boolean deep) {
    return root.keySet();
  }

  public Object get(String path) {
    Object value = root;
    for (String key : path.split("\\."))
      value = value instanceof Map<?, ?> map ? map.get(key) : null;
    return value;
  }

  public String getString(String path) {
    var value = get(path);
    return value == null ? null : value.toString();
  }

  public long getLong(String path) {
    return getLong(path, 0L);
  }

  public long getLong(String path, long def) {
    return get(path) instanceof Number number ? number.longValue() : def;
  }

  /**
   * Bukkit keeps only strings and primitive wrappers from a list, while this stub turns every
   * non-null element into a string.
   */
  public List<String> getStringList(String path) {
    if (!(get(path) instanceof List<?> list))
      return List.of();
    return list.stream().filter(Objects::nonNull).map(String::valueOf).toList();
  }

  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    var keys = path.split("\\.");
    var map = root;
    for (int i = 0; i < keys.length - 1; i++)
      map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
    map.put(keys[keys.length - 1], value);
  }

  public void save(File file) throws IOException {
    var options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    Files.createDirectories(file.toPath().getParent());
    Files.writeString(file.toPath(), new Yaml(options).dump(root));
  }
}
