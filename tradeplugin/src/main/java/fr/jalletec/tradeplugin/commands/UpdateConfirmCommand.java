/*
 * Lets a player holding tradeplugin.update see the update notice on demand. If the check has found
 * no differing version, the player gets a green no-update message instead.
 */
package fr.jalletec.tradeplugin.commands;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.util.Lang;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class UpdateConfirmCommand implements CommandExecutor {
    private final TradePlugin plugin;
    public UpdateConfirmCommand(TradePlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (sender instanceof Player p) {
            if (!p.hasPermission("tradeplugin.update")) {
                p.sendMessage(ChatColor.RED + Lang.t("no-permission"));
                return true;
            }
            // latestVersion stays null until the asynchronous check finishes, so running this
            // right after startup reports no update even when one exists.
            if (plugin.getLatestVersion() != null)
                plugin.sendUpdateMessage(p, plugin.getLatestVersion());
            else
                p.sendMessage(ChatColor.GREEN + Lang.t("no-update"));
        } else {
            sender.sendMessage(Lang.t("only-players"));
        }
        return true;
    }
}
