package org.bukkit.command;

/** Stand-in for the Bukkit API: a command from plugin.yml and the executor that runs it. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor e) { executor = e; }

    /** Host part: runs the command for a sender; false when no executor was set. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
