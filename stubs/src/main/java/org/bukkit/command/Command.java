// Stand-in of the Paper API: a command declared in plugin.yml (the server's PluginCommand).
package org.bukkit.command;

public class Command {
  private final String usage;
  private CommandExecutor executor;

  public Command(String usage) {
    this.usage = usage == null ? "/<command>" : usage;
  }

  public void setExecutor(CommandExecutor executor) {
    this.executor = executor;
  }

  /** Runs the executor; the sender gets the usage when there is none or it returns false. */
  public void execute(CommandSender sender, String label, String[] args) {
    if (executor == null || !executor.onCommand(sender, this, label, args))
      sender.sendMessage(usage.replace("<command>", label));
  }
}
