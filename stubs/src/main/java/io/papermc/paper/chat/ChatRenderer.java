// Stand-in of the Paper API: builds a chat line for one viewer.
package io.papermc.paper.chat;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

@FunctionalInterface
public interface ChatRenderer {
  Component render(Player source, Component sourceDisplayName, Component message, Audience viewer);
}
