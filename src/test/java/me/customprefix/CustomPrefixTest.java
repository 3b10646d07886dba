package me.customprefix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plays the jobs as players do, on the stand-in server that enables the plug-in from plugin.yml. */
class CustomPrefixTest {
  /**
   * JUnit gives each test a new empty folder, so no config.yml or prefixes.yml carries over
   * between tests.
   */
  @TempDir
  File plugins;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private Server server;
  private JavaPlugin plugin;

  @BeforeEach
  void enable() throws Exception {
    // The stream flushes on every line and is read back as UTF-8, so section signs and Cyrillic
    // text compare unchanged.
    server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
    plugin = server.enable(getClass().getClassLoader(), plugins);
  }

  /** Plays console lines and returns what they printed. */
  private String play(String... lines) {
    out.reset();
    for (String line : lines)
      server.run(line);
    return out.toString(StandardCharsets.UTF_8);
  }

  /**
   * Opens the menu, clicks Set Prefix at slot 11, types Bob, opens the gradient menu at slot 15,
   * then clicks the given gradient slot, which saves the prefix if the cooldown allows it.
   */
  private String saveBob(String gradientSlot) {
    return play("join Alice", "chat Alice /customprefix", "click Alice 11", "chat Alice Bob", "click Alice 15",
        "click Alice " + gradientSlot);
  }

  private Player alice() {
    return server.getPlayer("Alice");
  }

  @Test
  void enableWritesTheDefaultConfigAndRegistersTheCommand() {
    // The server names the data folder after the name in plugin.yml, which is CustomPrefixGUI.
    var config = YamlConfiguration.loadConfiguration(new File(plugins, "CustomPrefixGUI/config.yml"));
    assertEquals(3600, config.getLong("cooldown-seconds"));
    assertEquals(List.of("admin", "owner"), config.getStringList("banned-words"));
    assertEquals("[console] This command can only be used by players.", play("customprefix").strip());
  }

  @Test
  void commandOpensTheMenuOnlyWithPermission() {
    var seen = play("join Alice", "chat Alice /customprefix");
    assertTrue(seen.contains("[Alice] opens menu: §8Custom Prefix"));
    assertTrue(seen.contains(" 11 NAME_TAG §bSet Prefix | §7Current:  |"));
    assertTrue(seen.contains(" 13 PLAYER_HEAD §fPreview"));
    assertTrue(seen.contains(" 15 NETHER_STAR §dChoose Gradient"));
    assertTrue(seen.contains(" 26 BARRIER §cClose"));
    // perm overrides the plugin.yml default for Carol alone.
    seen = play("join Carol", "perm Carol customprefix.use false", "chat Carol /customprefix");
    assertEquals("[Carol] §cYou do not have permission to use this.", seen.strip());
  }

  @Test
  void setPrefixTakesTheNextChatLineCleaned() {
    play("join Alice", "chat Alice /customprefix");
    var seen = play("click Alice 11");
    assertTrue(seen.contains("menu closed") && seen.contains("Type your prefix text in chat"));
    assertTrue(play("chat Alice §c§l").contains("§cPrefix cannot be empty."));
    // The line is consumed as prefix input, so no chat line is printed. It is cleaned to "Bobx
    // LongerT": the colour code, brackets and ampersand go, and the rest is cut to 12 characters.
    seen = play("chat Alice §c[Bob]&x LongerThanTwelve");
    assertFalse(seen.contains("[chat]"));
    assertTrue(seen.contains("Current: §fBobx LongerT |"));
    // While the plug-in waits for input, typing cancel keeps the earlier prefix.
    seen = play("click Alice 11", "chat Alice cancel");
    assertTrue(seen.contains("§7Cancelled.") && seen.contains("Current: §fBobx LongerT |"));
  }

  @Test
  void bannedWordsAreRefusedPlainAndSpacedOut() {
    plugin.getConfig().set("banned-words", List.of("admin", "админ"));
    play("join Alice", "chat Alice /customprefix", "click Alice 11");
    // The spaced form must still match admin once the dots and dashes between letters are ignored.
    // The second line checks a Cyrillic word hidden inside a longer word.
    assertTrue(play("chat Alice a.d-m-i-n").contains("§cThat prefix contains a disallowed word."));
    assertTrue(play("chat Alice xадминx").contains("§cThat prefix contains a disallowed word."));
  }

  @Test
  void gradientMenuNeedsAPrefixAndListsTwentyGradients() {
    var seen = play("join Alice", "chat Alice /customprefix", "click Alice 15");
    assertTrue(seen.contains("§cSet your prefix first.") && seen.contains("opens menu: §8Custom Prefix"));
    seen = play("click Alice 11", "chat Alice Bob", "click Alice 15");
    assertTrue(seen.contains("opens menu: §8Choose Gradient"));
    // split gives one more piece than there are matches, so subtracting 1 counts the lore lines.
    assertEquals(20, seen.split("Click to select").length - 1);
    assertTrue(seen.contains(" 0 RED_STAINED_GLASS_PANE") && seen.contains(" 19 PINK_STAINED_GLASS_PANE"));
    // The preview already uses the unsaved prefix, in bold.
    assertTrue(seen.contains(" 22 PLAYER_HEAD §fPreview | §#ff00ff§l[§#cc33ff§lB"));
    assertTrue(seen.contains(" 23 ARROW §7Back") && seen.contains(" 26 BARRIER §cClose"));
    // Back keeps the unsaved prefix.
    seen = play("click Alice 23");
    assertTrue(seen.contains("opens menu: §8Custom Prefix") && seen.contains("Current: §fBob |"));
  }

  @Test
  void pickingAGradientSavesAndNamesThePlayer() {
    var seen = saveBob("1");
    // The two prints sit on adjacent lines, so the menu closes right after the saved message.
    assertTrue(seen.contains("§aCustom prefix saved.\n[Alice] menu closed"));
    var name = alice().displayName();
    // Ocean: a bold "[Bob] " and the plain name, each from #00D4FF to #0047FF.
    var legacy = Server.legacy(name);
    assertTrue(legacy.startsWith("§#00d4ff§l["), legacy);
    // The space that ends "[Bob] " takes the end colour, and the name starts again at the start
    // colour. The gradient therefore runs separately over the prefix and over the name, each
    // ending on the end colour.
    assertTrue(legacy.contains("§#0047ff§l §#00d4ffA"), legacy);
    assertTrue(legacy.endsWith("§#0047ffe"), legacy);
    assertEquals(name, alice().playerListName());
  }

  @Test
  void cooldownRefusesChangesWithTheTimeLeft() {
    // A zero cooldown lets the first save through and lets the gradient menu open again straight
    // away.
    plugin.getConfig().set("cooldown-seconds", 0);
    saveBob("0");
    assertTrue(play("chat Alice /customprefix", "click Alice 15").contains("opens menu: §8Choose Gradient"));
    // Minutes are not rolled into hours.
    plugin.getConfig().set("cooldown-seconds", 5400);
    // 5400 s is 90 minutes. A moment after the save, the time left truncates to 89m 59s.
    var seen = play("click Alice 1");
    assertTrue(seen.contains("§cYou can change your prefix again in §f89m 59s§c."));
    assertFalse(seen.contains("saved"));
    seen = play("click Alice 23", "click Alice 11", "click Alice 15");
    // Three pieces means two refusals: Set Prefix and Choose Gradient are both blocked, while Back
    // at slot 23 just returns to the main menu.
    assertEquals(3, seen.split("89m 59s").length);
    assertFalse(seen.contains("Type your prefix") || seen.contains("opens menu: §8Choose Gradient"));
    plugin.getConfig().set("cooldown-seconds", 30);
    // With 30 s the remainder truncates to 29s, and no minutes part is shown.
    assertTrue(play("click Alice 11").contains("§f29s§c."));
  }

  @Test
  void chatShowsThePrefixedNameOnlyForPrefixedPlayers() {
    saveBob("0");
    var seen = play("join Carol", "chat Alice hello", "chat Carol hi");
    // The rendered line is the display name, a dark grey colon and a reset before the message.
    assertTrue(seen.contains("[chat] " + Server.legacy(alice().displayName()) + "§8: §rhello"));
    assertTrue(seen.contains("[chat] <Carol> hi"));
  }

  @Test
  void menusAreLocked() {
    play("join Alice", "chat Alice /customprefix");
    // Even a click past the menu's items is cancelled.
    assertEquals("[Alice] click cancelled", play("click Alice 30").strip());
    assertEquals("[Alice] drag cancelled", play("drag Alice 12 14").strip());
    play("click Alice 11", "chat Alice Bob", "click Alice 15");
    assertTrue(play("click Alice 21").endsWith("[Alice] click cancelled\n"));
    assertEquals("[Alice] drag cancelled", play("drag Alice 20 21").strip());
    play("close Alice");
    // Once the menu is closed, the player's own inventory is not locked, so nothing is printed.
    assertEquals("", play("click Alice 5", "drag Alice 5 6"));
  }

  @Test
  void unsavedDraftIsDroppedOnCloseAndQuit() {
    play("join Alice", "chat Alice /customprefix", "click Alice 11", "chat Alice Bob");
    // Closing the menu drops the typed Bob, so Current is empty again.
    assertTrue(play("close Alice", "chat Alice /customprefix").contains("Current:  |"));
    // Clicking Set Prefix again and then quitting also drops the draft, so after rejoining the
    // chat is plain.
    play("click Alice 11", "chat Alice Bob", "click Alice 11", "quit Alice", "join Alice");
    var seen = play("chat Alice hi", "chat Alice /customprefix");
    assertTrue(seen.contains("[chat] <Alice> hi") && seen.contains("Current:  |"));
  }

  @Test
  void savedPrefixIsLoadedAfterARestart() throws Exception {
    long before = System.currentTimeMillis();
    saveBob("1");
    var name = alice().displayName();
    var uuid = alice().getUniqueId();
    server.disable();
    // After disable, prefixes.yml holds the colours upper-cased, as normalizeHex gives them.
    var saved = YamlConfiguration.loadConfiguration(new File(plugins, "CustomPrefixGUI/prefixes.yml"));
    assertEquals(List.of("Bob", "#00D4FF", "#0047FF"),
        List.of(saved.getString(uuid + ".prefix"), saved.getString(uuid + ".start"), saved.getString(uuid + ".end")));
    assertTrue(saved.getLong(uuid + ".changed") >= before);
    // A new server and plug-in start on the same folder, so the prefix can only come from the
    // file. The stub derives the UUID from the name, so Alice gets the same key back.
    enable();
    var seen = play("join Alice", "chat Alice /customprefix");
    assertEquals(name, alice().displayName());
    assertEquals(name, alice().playerListName());
    assertTrue(seen.contains("Current: §fBob |"));
  }

  @Test
  void hexParsingAndNormalisingFallBack() {
    var fallback = NamedTextColor.GRAY;
    // #ff3c00 parses to 0xFF3C00. #gg3c00 and red do not match #RRGGBB, so the fallbacks come
    // back.
    assertEquals(TextColor.color(0xFF3C00), GradientUtil.parseHex("#ff3c00", fallback));
    assertEquals(fallback, GradientUtil.parseHex(null, fallback));
    assertEquals(fallback, GradientUtil.parseHex("#gg3c00", fallback));
    assertEquals("#FF3C00", GradientUtil.normalizeHex("#ff3c00", "#000000"));
    assertEquals("#000000", GradientUtil.normalizeHex("red", "#000000"));
  }
}
