// Stand-in of the Paper API: tasks wait for the next tick, which the stand-in server runs.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
  private List<Runnable> next = new ArrayList<>();

  public void runTask(JavaPlugin plugin, Runnable task) {
    next.add(task);
  }

  /** Runs one tick's tasks; those they schedule wait for the next. False when none were due. */
  public boolean tick() {
    if (next.isEmpty())
      return false;
    var due = next;
    next = new ArrayList<>();
    due.forEach(Runnable::run);
    return true;
  }
}
