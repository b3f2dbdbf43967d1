/*
 * Reloads config.yml and the language messages for senders holding the tradeplugin.reload
 * permission, and replies in red or green.
 */
package fr.jalletec.tradeplugin;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** /tradereload – recharge config.yml + messages de langue */
public final class ReloadTradeCommandExecutor implements CommandExecutor {

    private final TradePlugin plugin;

    public ReloadTradeCommandExecutor(TradePlugin pl) {
        plugin = pl;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {

        if (!sender.hasPermission("tradeplugin.reload")) {
            // The refusal is written in the language loaded before any reload.
            sender.sendMessage(ChatColor.RED + "[EasyTrade] " + Lang.t("no-permission"));
            return true;
        }

        plugin.reloadConfig();     // recharge config.yml
        // Lang.init reads the language key from the plugin config, so it must run after
        // reloadConfig to pick up a changed language setting.
        Lang.init(plugin);         // recharge messages_xx.yml

        // This lookup comes after init, so the confirmation already uses the newly chosen
        // language.
        sender.sendMessage(ChatColor.GREEN + "[EasyTrade] " + Lang.t("reload-done"));
        return true;
    }
}
