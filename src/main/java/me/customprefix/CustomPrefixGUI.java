/*
 * Lets a player build a chat prefix through two 27-slot chest menus: they type the text in chat,
 * then pick one of twenty colour gradients. The chosen prefix is stored through PrefixManager and
 * applied to the player's display and tab-list names. Each player's state lives in two concurrent
 * maps keyed by UUID: a Session holds the draft text and hex colours, and a PendingInput marks
 * that the next chat line is prefix text. Menus are recognised by their Holder, which records
 * which screen is shown, so outside code can route clicks to chooseGradient, refresh and the other
 * methods. Editing steps check a cooldown measured from the stored lastChangedMillis;
 * chooseGradient saves the record with the current time and then drops the session.
 */
package me.customprefix;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomPrefixGUI {
  /**
   * Turns '&'-style colour codes into components for titles and lore.
   */
  private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

  private static final Component PREFIX_TITLE = LEGACY.deserialize("&8Custom Prefix");
  private static final Component GRADIENT_TITLE = LEGACY.deserialize("&8Choose Gradient");

  /**
   * Used when a hex string cannot be parsed; loadOrDefault writes the same two colours as literal
   * strings.
   */
  private static final TextColor DEFAULT_START = TextColor.fromHexString("#FF00FF");
  private static final TextColor DEFAULT_END = TextColor.fromHexString("#00FFFF");

  private final CustomPrefixGUIPlugin plugin;
  private final PrefixManager prefixManager;

  /**
   * Both maps are concurrent because handleInput reads and writes them, and it hands menu opening
   * to Bukkit's main-thread scheduler rather than doing it directly.
   */
  private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
  /**
   * An entry here means handleInput treats the player's next chat message as prefix text.
   */
  private final Map<UUID, PendingInput> pendingInputs = new ConcurrentHashMap<>();

  public CustomPrefixGUI(CustomPrefixGUIPlugin plugin, PrefixManager prefixManager) {
    this.plugin = plugin;
    this.prefixManager = prefixManager;
  }

  /**
   * Keeps an existing draft, so reopening the menu shows unsaved edits; a session is built from
   * stored data only when none exists.
   */
  public void open(@NotNull Player player) {
    var session = sessions.compute(player.getUniqueId(), (uuid, existing) -> {
      if (existing != null)
        return existing;
      return loadOrDefault(uuid);
    });

    openPrefixEditor(player, session);
  }

  /**
   * Any inventory whose holder is a Holder counts as one of these menus.
   */
  public boolean isCustomInventory(@NotNull Inventory inventory) {
    return inventory.getHolder() instanceof Holder;
  }

  /**
   * Returns null for inventories not created here.
   */
  public @Nullable Screen screen(@NotNull Inventory inventory) {
    if (inventory.getHolder() instanceof Holder holder) {
      return holder.screen;
    }
    return null;
  }

  public @Nullable Session session(@NotNull UUID uuid) {
    return sessions.get(uuid);
  }

  /**
   * Drops the draft and any pending chat prompt, so unsaved edits are lost.
   */
  public void close(@NotNull UUID uuid) {
    sessions.remove(uuid);
    pendingInputs.remove(uuid);
  }

  public @Nullable PendingInput pendingInput(@NotNull UUID uuid) {
    return pendingInputs.get(uuid);
  }

  public void clearPendingInput(@NotNull UUID uuid) {
    pendingInputs.remove(uuid);
  }

  /**
   * Checks the cooldown before prompting, so a player who is still waiting gets the remaining time
   * and a refusal sound. Closing the inventory frees them to type in chat.
   */
  public void beginPrefixInput(@NotNull Player player) {
    if (isOnCooldown(player)) {
      player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.8f, 1.0f);
      return;
    }
    pendingInputs.put(player.getUniqueId(), new PendingInput(InputMode.PREFIX));
    player.closeInventory();
    player.sendMessage("§7Type your prefix text in chat (max 12 characters). Type §ccancel§7 to abort.");
    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.8f, 1.2f);
  }

  public void openGradientPicker(@NotNull Player player) {
    if (isOnCooldown(player)) {
      player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.8f, 1.0f);
      return;
    }
    var session = sessions.compute(player.getUniqueId(), (uuid, existing) -> {
      if (existing != null)
        return existing;
      return loadOrDefault(uuid);
    });
    // The empty fallback makes a prefix that is blank, or contains only colour codes, count as
    // unset.
    var prefix = sanitizePrefix(session.prefixText, "");

    if (prefix.isBlank()) {
      player.sendMessage("§cSet your prefix first.");
      openPrefixEditor(player, session);
      return;
    }

    var inv = Bukkit.createInventory(new Holder(player.getUniqueId(), Screen.GRADIENT), 27, GRADIENT_TITLE);
    fill(inv, Material.BLACK_STAINED_GLASS_PANE, Component.empty());
    renderGradient(inv, player, session);
    player.openInventory(inv);
  }

  /**
   * Ignores the message unless beginPrefixInput marked this player. "cancel" in any letter case
   * clears the mark and reopens the editor on the main thread.
   */
  public void handleInput(@NotNull Player player, @NotNull String message) {
    var uuid = player.getUniqueId();
    var pending = pendingInputs.get(uuid);
    if (pending == null)
      return;

    var raw = message.trim();
    if (raw.equalsIgnoreCase("cancel")) {
      pendingInputs.remove(uuid);
      player.sendMessage("§7Cancelled.");
      Bukkit.getScheduler().runTask(plugin, () -> open(player));
      return;
    }

    // The session may already have been dropped, for example by close(), so it is rebuilt from
    // stored data if needed.
    var session = sessions.computeIfAbsent(uuid, this::loadOrDefault);

    if (pending.mode == InputMode.PREFIX) {
      // Checks the cooldown again at reply time; a refusal clears the prompt instead of leaving it
      // open.
      if (isOnCooldown(player)) {
        pendingInputs.remove(uuid);
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.8f, 1.0f);
        Bukkit.getScheduler().runTask(plugin, () -> open(player));
        return;
      }
      // The current prefix is the fallback, so input that strips to nothing keeps the old text.
      // For example, "[&]" loses its brackets and ampersand, becomes empty, and returns
      // session.prefixText. It only comes out blank when the old prefix was empty too.
      var sanitized = sanitizePrefix(raw, session.prefixText);
      // On this and the two rejections below, the pending input stays in place, so the player's
      // next chat line is another attempt.
      if (sanitized.isBlank()) {
        player.sendMessage("§cPrefix cannot be empty.");
        return;
      }
      if (sanitized.length() > 12) {
        player.sendMessage("§cPrefix is too long. Max 12 characters.");
        return;
      }
      if (containsBannedWord(sanitized)) {
        player.sendMessage("§cThat prefix contains a disallowed word.");
        return;
      }
      // Only the draft changes here; nothing is stored until a gradient is chosen.
      session.prefixText = sanitized;
      pendingInputs.remove(uuid);
      player.sendMessage("§aPrefix updated.");
      // Runs on the main thread and skips players who left in the meantime.
      Bukkit.getScheduler().runTask(plugin, () -> {
        if (player.isOnline())
          openPrefixEditor(player, session);
      });
    }
  }

  /**
   * Redraws whichever menu is open in place. It refills every slot first so old items disappear,
   * and does nothing when the top inventory is not one of these menus or the player has no
   * session.
   */
  public void refresh(@NotNull Player player) {
    Inventory inv = player.getOpenInventory().getTopInventory();
    if (!(inv.getHolder() instanceof Holder holder))
      return;

    var session = sessions.get(player.getUniqueId());
    if (session == null)
      return;

    if (holder.screen == Screen.PREFIX) {
      fill(inv, Material.BLACK_STAINED_GLASS_PANE, Component.empty());
      renderPrefix(inv, player, session);
    } else {
      fill(inv, Material.BLACK_STAINED_GLASS_PANE, Component.empty());
      renderGradient(inv, player, session);
    }
    player.updateInventory();
  }

  /**
   * index matches the slot, because renderGradient puts gradient i in slot i. An index outside the
   * list is ignored, but only after the cooldown and prefix checks have passed.
   */
  public void chooseGradient(@NotNull Player player, int index) {
    if (isOnCooldown(player)) {
      player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.8f, 1.0f);
      return;
    }
    var session = sessions.computeIfAbsent(player.getUniqueId(), this::loadOrDefault);
    var prefix = sanitizePrefix(session.prefixText, "");
    if (prefix.isBlank()) {
      player.sendMessage("§cSet your prefix first.");
      openPrefixEditor(player, session);
      return;
    }

    // Re-runs the banned-word check on the draft before it is stored.
    if (containsBannedWord(prefix)) {
      player.sendMessage("§cThat prefix contains a disallowed word.");
      openPrefixEditor(player, session);
      return;
    }

    var gradients = gradients();
    if (index < 0 || index >= gradients.size())
      return;

    var gradient = gradients.get(index);
    session.startHex = gradient.startHex;
    session.endHex = gradient.endHex;

    // This timestamp is where the next cooldown starts, as read by isOnCooldown.
    long now = System.currentTimeMillis();
    prefixManager.set(player.getUniqueId(), new PrefixData(prefix, session.startHex, session.endHex, now));
    applyToPlayer(player);

    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.6f);
    player.sendMessage("§aCustom prefix saved.");
    player.closeInventory();
    // Dropping the session makes the next open() load the record just saved.
    close(player.getUniqueId());
  }

  /**
   * Builds from the saved record, not the draft, and falls back to the plain name. The bold
   * "[prefix] " and the name get separate gradients, so each one runs the full range from start to
   * end colour.
   */
  public @NotNull Component buildChatName(@NotNull Player player) {
    var data = prefixManager.get(player.getUniqueId());
    if (data == null)
      return Component.text(player.getName());

    var prefix = sanitizePrefix(data.prefixText(), "");
    if (prefix.isBlank())
      return Component.text(player.getName());

    TextColor start = GradientUtil.parseHex(data.startHex(), DEFAULT_START);
    TextColor end = GradientUtil.parseHex(data.endHex(), DEFAULT_END);

    var prefixComp = GradientUtil.gradient("[" + prefix + "] ", start, end)
        .decorate(TextDecoration.BOLD);
    var nameComp = GradientUtil.gradient(player.getName(), start, end);

    return Component.empty().append(prefixComp).append(nameComp);
  }

  /**
   * Sets both the chat display name and the tab-list name.
   */
  public void applyToPlayer(@NotNull Player player) {
    var comp = buildChatName(player);
    player.displayName(comp);
    player.playerListName(comp);
  }

  private void openPrefixEditor(@NotNull Player player, @NotNull Session session) {
    var inv = Bukkit.createInventory(new Holder(player.getUniqueId(), Screen.PREFIX), 27, PREFIX_TITLE);
    fill(inv, Material.BLACK_STAINED_GLASS_PANE, Component.empty());
    renderPrefix(inv, player, session);
    player.openInventory(inv);
  }

  /**
   * Editor layout in the 3-row grid: slot 11 sets the prefix, 13 shows the preview, 15 opens the
   * gradients and 26 closes the menu.
   */
  private void renderPrefix(Inventory inv, Player player, Session session) {
    inv.setItem(11, actionItem(
        Material.NAME_TAG,
        LEGACY.deserialize("&bSet Prefix"),
        List.of(
            LEGACY.deserialize("&7Current: &f" + sanitizePrefix(session.prefixText, "")),
            LEGACY.deserialize("&8Click to type in chat"))));

    inv.setItem(13, previewItem(player, session));

    inv.setItem(15, actionItem(
        Material.NETHER_STAR,
        LEGACY.deserialize("&dChoose Gradient"),
        List.of(
            LEGACY.deserialize("&7Pick from 20 options"),
            LEGACY.deserialize("&8Opens next menu"))));

    inv.setItem(26, actionItem(
        Material.BARRIER,
        LEGACY.deserialize("&cClose"),
        List.of(LEGACY.deserialize("&7Close this menu"))));
  }

  /**
   * Gradients go in slots 0 to 19. The cap of 20 keeps them clear of the preview at 22, Back at 23
   * and Close at 26; slots 20, 21, 24 and 25 keep their filler panes.
   */
  private void renderGradient(Inventory inv, Player player, Session session) {
    var gradients = gradients();
    for (int i = 0; i < gradients.size(); i++) {
      if (i >= 20)
        break;
      inv.setItem(i, gradientItem(gradients.get(i)));
    }

    inv.setItem(22, previewItem(player, session));
    inv.setItem(23, actionItem(
        Material.ARROW,
        LEGACY.deserialize("&7Back"),
        List.of(LEGACY.deserialize("&7Return to prefix"))));
    inv.setItem(26, actionItem(
        Material.BARRIER,
        LEGACY.deserialize("&cClose"),
        List.of(LEGACY.deserialize("&7Close this menu"))));
  }

  /**
   * Shows the draft with its colours, and uses the word "Prefix" as a placeholder while the draft
   * text is blank.
   */
  private ItemStack previewItem(Player player, Session session) {
    TextColor start = GradientUtil.parseHex(session.startHex, DEFAULT_START);
    TextColor end = GradientUtil.parseHex(session.endHex, DEFAULT_END);
    var prefix = GradientUtil.gradient("[" + sanitizePrefix(session.prefixText, "Prefix") + "] ", start, end)
        .decorate(TextDecoration.BOLD);
    var name = GradientUtil.gradient(player.getName(), start, end);

    var item = new ItemStack(Material.PLAYER_HEAD);
    // The cast holds because the item is a player head.
    var meta = (SkullMeta) item.getItemMeta();
    meta.setOwningPlayer(player);
    meta.displayName(LEGACY.deserialize("&fPreview"));
    meta.lore(List.of(
        Component.empty().append(prefix).append(name),
        LEGACY.deserialize("&7Start: &f" + session.startHex),
        LEGACY.deserialize("&7End: &f" + session.endHex)));
    item.setItemMeta(meta);
    return item;
  }

  private ItemStack gradientItem(GradientChoice gradient) {
    var item = new ItemStack(gradient.material);
    item.editMeta(meta -> {
      var name = GradientUtil.gradient(gradient.name, gradient.startColor(), gradient.endColor())
          .decorate(TextDecoration.BOLD);
      meta.displayName(name);
      meta.lore(List.of(
          LEGACY.deserialize("&7Start: &f" + gradient.startHex),
          LEGACY.deserialize("&7End: &f" + gradient.endHex),
          LEGACY.deserialize("&8Click to select")));
    });
    return item;
  }

  private ItemStack actionItem(Material material, Component name, List<Component> lore) {
    var item = new ItemStack(material);
    item.editMeta(meta -> {
      meta.displayName(name);
      meta.lore(lore);
    });
    return item;
  }

  /**
   * Puts an unnamed filler pane in every slot so that unused slots look uniform.
   */
  private void fill(Inventory inv, Material material, Component name) {
    var filler = new ItemStack(material);
    filler.editMeta(meta -> meta.displayName(name));
    for (int i = 0; i < inv.getSize(); i++)
      inv.setItem(i, filler);
  }

  /**
   * Cleans the stored values. With no record, the player starts with an empty prefix and the
   * default magenta-to-cyan colours.
   */
  private Session loadOrDefault(UUID uuid) {
    var stored = prefixManager.get(uuid);
    if (stored == null)
      return new Session(uuid, "", "#FF00FF", "#00FFFF");

    return new Session(
        uuid,
        sanitizePrefix(stored.prefixText(), ""),
        GradientUtil.normalizeHex(stored.startHex(), "#FF00FF"),
        GradientUtil.normalizeHex(stored.endHex(), "#00FFFF"));
  }

  /**
   * Reads the banned-words list from config on every call; a missing or empty list bans nothing.
   * Matching ignores case and is by substring, not whole word.
   */
  private boolean containsBannedWord(String prefix) {
    var list = plugin.getConfig().getStringList("banned-words");
    if (list == null || list.isEmpty())
      return false;

    String lower = prefix.toLowerCase(Locale.ROOT);
    // Keeps only ASCII letters and digits, so "b.a d" becomes "bad" and still matches the word
    // "bad".
    String compact = lower.replaceAll("[^a-z0-9]", "");
    for (String word : list) {
      if (word == null)
        continue;
      String w = word.trim().toLowerCase(Locale.ROOT);
      if (w.isEmpty())
        continue;
      String wCompact = w.replaceAll("[^a-z0-9]", "");
      // The compact check catches words broken up by spaces or symbols. The plain check below
      // still catches banned entries made only of symbols, whose compact form is empty.
      if (!wCompact.isEmpty() && compact.contains(wCompact))
        return true;
      if (lower.contains(w))
        return true;
    }
    return false;
  }

  /**
   * The cooldown defaults to 3600 seconds, and zero or negative turns it off. Only players with a
   * stored record can be on cooldown. For example, a save 10 minutes ago against 3600 s leaves
   * 3,000,000 ms and sends "50m 0s". A true result has already sent the message.
   */
  private boolean isOnCooldown(Player player) {
    long cooldownSeconds = plugin.getConfig().getLong("cooldown-seconds", 3600L);
    long cooldownMillis = Math.max(0L, cooldownSeconds) * 1000L;
    if (cooldownMillis <= 0L)
      return false;

    var stored = prefixManager.get(player.getUniqueId());
    if (stored == null)
      return false;

    long last = stored.lastChangedMillis();
    long now = System.currentTimeMillis();
    long remaining = (last + cooldownMillis) - now;
    if (remaining <= 0L)
      return false;

    player.sendMessage("§cYou can change your prefix again in §f" + formatDuration(remaining) + "§c.");
    return true;
  }

  /**
   * Rounds down to whole seconds and never splits out hours. For example, 3,725,000 ms is 3725 s,
   * which gives 62 minutes and 5 seconds, shown as "62m 5s".
   */
  private String formatDuration(long millis) {
    long totalSeconds = Math.max(0L, TimeUnit.MILLISECONDS.toSeconds(millis));
    long minutes = totalSeconds / 60L;
    long seconds = totalSeconds % 60L;
    if (minutes <= 0L)
      return seconds + "s";
    return minutes + "m " + seconds + "s";
  }

  /**
   * Builds a new list on each call. The order fixes both the slot in renderGradient and the index
   * used by chooseGradient.
   */
  private List<GradientChoice> gradients() {
    return List.of(
        new GradientChoice("Fire", "#FF3C00", "#FFD000", Material.RED_STAINED_GLASS_PANE),
        new GradientChoice("Ocean", "#00D4FF", "#0047FF", Material.CYAN_STAINED_GLASS_PANE),
        new GradientChoice("Sunset", "#FF007A", "#FFB800", Material.MAGENTA_STAINED_GLASS_PANE),
        new GradientChoice("Emerald", "#00FFB8", "#00B85C", Material.GREEN_STAINED_GLASS_PANE),
        new GradientChoice("Amethyst", "#C084FF", "#6B4CFF", Material.PURPLE_STAINED_GLASS_PANE),
        new GradientChoice("Rose", "#FF4CF2", "#FF3C3C", Material.PINK_STAINED_GLASS_PANE),
        new GradientChoice("Sky", "#7AE7FF", "#2E6BFF", Material.LIGHT_BLUE_STAINED_GLASS_PANE),
        new GradientChoice("Lime", "#7CFF00", "#00D46A", Material.LIME_STAINED_GLASS_PANE),
        new GradientChoice("Gold", "#FFF000", "#FF8C1A", Material.YELLOW_STAINED_GLASS_PANE),
        new GradientChoice("Cherry", "#FF0050", "#FF4CF2", Material.RED_STAINED_GLASS_PANE),
        new GradientChoice("Frost", "#E6FFFF", "#00D4FF", Material.WHITE_STAINED_GLASS_PANE),
        new GradientChoice("Void", "#8B5CF6", "#0B1020", Material.PURPLE_STAINED_GLASS_PANE),
        new GradientChoice("Mint", "#A7FFEB", "#00FFB8", Material.LIGHT_BLUE_STAINED_GLASS_PANE),
        new GradientChoice("Lava", "#FF2D00", "#8B0000", Material.ORANGE_STAINED_GLASS_PANE),
        new GradientChoice("Berry", "#7B2FF7", "#F107A3", Material.PURPLE_STAINED_GLASS_PANE),
        new GradientChoice("Coral", "#FF7A59", "#FF3C3C", Material.ORANGE_STAINED_GLASS_PANE),
        new GradientChoice("Steel", "#B0BEC5", "#455A64", Material.LIGHT_GRAY_STAINED_GLASS_PANE),
        new GradientChoice("Forest", "#00D46A", "#145A32", Material.GREEN_STAINED_GLASS_PANE),
        new GradientChoice("Ice", "#00D4FF", "#FFFFFF", Material.WHITE_STAINED_GLASS_PANE),
        new GradientChoice("Candy", "#FF4CF2", "#00D4FF", Material.PINK_STAINED_GLASS_PANE));
  }

  /**
   * Removes section-sign colour codes (one code character after the sign, any case), every '&' and
   * all square brackets, then trims. An empty result returns the fallback, and anything longer is
   * cut to 12 characters. For example, "§a[Hero]&b" becomes "Herob". input must not be null.
   */
  private String sanitizePrefix(String input, String fallback) {
    var s = input.replaceAll("(?i)§[0-9A-FK-ORX]", "");
    s = s.replace("&", "");
    s = s.replace("[", "").replace("]", "");
    s = s.trim();
    if (s.isEmpty())
      return fallback;
    if (s.length() > 12)
      s = s.substring(0, 12);
    return s;
  }

  public enum Screen {
    PREFIX,
    GRADIENT
  }

  /**
   * Tags a menu with its owner and screen, and that tag is the only way this class recognises its
   * own inventories.
   */
  private record Holder(UUID owner, Screen screen) implements InventoryHolder {
    @Override
    public @NotNull Inventory getInventory() {
      return Bukkit.createInventory(this, 27, PREFIX_TITLE);
    }
  }

  /**
   * A mutable draft: handleInput and chooseGradient change its fields in place, and it is stored
   * only in chooseGradient.
   */
  public static final class Session {
    public final UUID uuid;
    public String prefixText;
    public String startHex;
    public String endHex;

    public Session(UUID uuid, String prefixText, String startHex, String endHex) {
      this.uuid = uuid;
      this.prefixText = prefixText;
      this.startHex = startHex;
      this.endHex = endHex;
    }
  }

  public enum InputMode {
    PREFIX
  }

  public record PendingInput(InputMode mode) {
  }

  /**
   * Hex strings that cannot be parsed fall back to the default start and end colours.
   */
  public record GradientChoice(String name, String startHex, String endHex, Material material) {
    public TextColor startColor() {
      return GradientUtil.parseHex(startHex, DEFAULT_START);
    }

    public TextColor endColor() {
      return GradientUtil.parseHex(endHex, DEFAULT_END);
    }
  }
}
