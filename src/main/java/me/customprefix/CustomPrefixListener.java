/*
 * Keeps the plugin's custom inventories locked, and sends clicks in their top inventory to editor
 * actions on the gui, chosen by screen and slot. It cancels drags and drops gui state when a
 * custom screen is left for good or the player quits. On join it reapplies any stored prefix.
 * While the gui holds pending input for a player, their chat is swallowed and passed to the gui on
 * the main thread. Otherwise players with stored prefix data get their chat lines rebuilt from the
 * gui's chat name.
 */
package me.customprefix;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Inventory click handler + chat-input handler for the prefix editor.
 */
public final class CustomPrefixListener implements Listener {

    /**
     * Used as the owner for scheduled tasks and to reach the server scheduler.
     */
    private final CustomPrefixGUIPlugin plugin;
    private final PrefixManager prefixManager;
    private final CustomPrefixGUI gui;

    public CustomPrefixListener(CustomPrefixGUIPlugin plugin, PrefixManager prefixManager,
            CustomPrefixGUI gui) {
        this.plugin = plugin;
        this.prefixManager = prefixManager;
        this.gui = gui;
    }

    // ---------- Inventory GUI events ---------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!gui.isCustomInventory(top)) return;

        // Always cancel — our GUIs are locked, players must use the action buttons.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Clicks in the player's own lower inventory stay cancelled but trigger nothing, so slot
        // numbers below always refer to the custom screen.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(top)) return;

        int slot = event.getSlot();
        CustomPrefixGUI.Session session = gui.session(player.getUniqueId());
        // With no session the click does nothing else and the main editor is reopened instead.
        if (session == null) { gui.open(player); return; }

        // Click sound.
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.8f, 1.2f);

        CustomPrefixGUI.Screen screen = gui.screen(top);
        if (screen == null) return;

        if (screen == CustomPrefixGUI.Screen.PREFIX) {
            switch (slot) {
                case 11 -> gui.beginPrefixInput(player);     // Custom Prefix
                case 15 -> gui.openGradientPicker(player);   // Pick Gradient
                case 26 -> player.closeInventory();          // Close
                default -> {}
            }
        } else if (screen == CustomPrefixGUI.Screen.GRADIENT) {
            // Slots 0 to 19 hold gradient options, and the raw slot index is what chooseGradient
            // receives. Clicking slot 7, for example, passes 7. Empty or air slots are skipped so
            // gaps don't select anything.
            if (slot >= 0 && slot <= 19) {
                ItemStack stack = event.getCurrentItem();
                if (stack == null || stack.getType().isAir()) return;
                gui.chooseGradient(player, slot);
            } else if (slot == 23) {
                gui.open(player);                            // Back
            } else if (slot == 26) {
                player.closeInventory();                     // Close
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!gui.isCustomInventory(top)) return;
        event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!gui.isCustomInventory(event.getInventory())) return;
        Player player = (Player) event.getPlayer();
        // Suppress orphan cleanup while a chat-prompt flow is in progress.
        if (gui.pendingInput(player.getUniqueId()) != null) return;
        // Checked one tick later because, at close time, any inventory the player is switching to
        // is not yet open. Moving from PREFIX to GRADIENT therefore keeps the session, while a
        // real close ends it.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!player.isOnline()) { gui.close(player.getUniqueId()); return; }
            Inventory top = player.getOpenInventory().getTopInventory();
            if (!gui.isCustomInventory(top)) gui.close(player.getUniqueId());
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        gui.close(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Players without stored prefix data are left untouched.
        if (prefixManager.get(player.getUniqueId()) != null) {
            gui.applyToPlayer(player);
        }
    }

    // ---------- Chat input -------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST)
    public void onAsyncChatInput(AsyncChatEvent event) {
        Player player = event.getPlayer();
        // LOWEST priority makes this handler run before other chat listeners, so the message is
        // cancelled early. That also keeps onAsyncChatFormat, which ignores cancelled events, from
        // decorating it.
        if (gui.pendingInput(player.getUniqueId()) == null) return;
        event.setCancelled(true);
        // Only the plain text reaches the gui, with any formatting dropped.
        String raw = PlainTextComponentSerializer.plainText().serialize(event.message());
        // AsyncChatEvent fires off the main thread, so the input is handed to the gui in a
        // scheduled task on the next server tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> gui.handleInput(player, raw));
    }

    // ---------- Chat decoration for prefixed players ----------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onAsyncChatFormat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (gui.pendingInput(player.getUniqueId()) != null) return;
        if (prefixManager.get(player.getUniqueId()) == null) return;

        // The renderer runs once per viewer, and every viewer gets the same line, built as name, a
        // dark-gray ": ", then the message.
        event.renderer((source, sourceDisplayName, message, viewer) -> {
            // The name is built from the source player rather than the given display name.
            Component name = gui.buildChatName(source);
            return Component.empty().append(name).append(Component.text(": ", NamedTextColor.DARK_GRAY)).append(message);
        });
    }
}
