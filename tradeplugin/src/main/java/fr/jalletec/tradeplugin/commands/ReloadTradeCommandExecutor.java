/*
 * For senders holding tradeplugin.reload, reloads the plugin configuration, reinitializes Lang and
 * confirms in green.
 */
package fr.jalletec.tradeplugin.commands;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.util.Lang;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class ReloadTradeCommandExecutor implements CommandExecutor {
    private final TradePlugin plugin;
    public ReloadTradeCommandExecutor(TradePlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (!sender.hasPermission("tradeplugin.reload")) {
            sender.sendMessage(ChatColor.RED + Lang.t("no-permission"));
            return true;
        }
        // The config is reloaded before Lang.init, so anything Lang takes from the plugin's config
        // sees the new values.
        plugin.reloadConfig();
        Lang.init(plugin);
        sender.sendMessage(ChatColor.GREEN + Lang.t("reload-done"));
        return true;
    }
}
