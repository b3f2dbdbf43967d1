package org.bukkit.command;

/** Stand-in for the Bukkit API. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
