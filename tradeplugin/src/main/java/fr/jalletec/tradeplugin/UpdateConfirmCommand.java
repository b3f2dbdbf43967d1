/*
 * Runs the update command: a player with the tradeplugin.update permission is shown the update
 * notice if the plugin knows a newer version, and is told there is no update otherwise.
 */
package fr.jalletec.tradeplugin;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 *  Affiche le message de mise à jour si une nouvelle version est connue.
 */
public final class UpdateConfirmCommand implements CommandExecutor {

    private final TradePlugin plugin;

    public UpdateConfirmCommand(TradePlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {

        // The pattern binding gives the player variable used below. Non-player senders stop here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("[EasyTrade] " + Lang.t("only-players"));
            return true;
        }

        if (!player.hasPermission("tradeplugin.update")) {
            player.sendMessage(ChatColor.RED + "[EasyTrade] " + Lang.t("no-permission"));
            return true;
        }

        // A null value from getLatestVersion is taken to mean that no newer version is known.
        if (plugin.getLatestVersion() != null) {
            plugin.sendUpdateMessage(player, plugin.getLatestVersion());
        } else {
            player.sendMessage(ChatColor.GREEN + "[EasyTrade] " + Lang.t("no-update"));
        }
        return true;
    }
}
