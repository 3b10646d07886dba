// Stand-in of the Paper API. Cancelling sits on the base type here, since the plug-in names no
// Cancellable.
package org.bukkit.event;

public abstract class Event {
  private boolean cancelled;

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancel) {
    cancelled = cancel;
  }
}
