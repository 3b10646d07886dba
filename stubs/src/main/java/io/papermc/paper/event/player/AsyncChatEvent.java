// Stand-in of the Paper API: a chat line, rendered for each viewer by its renderer.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent {
  private final Component message;
  // The server's plain "<name> message" until a plug-in sets its own.
  private ChatRenderer renderer = (source, name, message, viewer) ->
      Component.text("<").append(name).append(Component.text("> ")).append(message);

  public AsyncChatEvent(Player player, Component message) {
    super(player);
    this.message = message;
  }

  public Component message() {
    return message;
  }

  public ChatRenderer renderer() {
    return renderer;
  }

  public void renderer(ChatRenderer renderer) {
    this.renderer = renderer;
  }
}
