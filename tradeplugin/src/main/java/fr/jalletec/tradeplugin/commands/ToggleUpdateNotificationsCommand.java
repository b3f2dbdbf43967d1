/*
 * Flips the plugin's periodic update notification flag and reports the new state with the
 * localized enabled or disabled word.
 */
package fr.jalletec.tradeplugin.commands;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.util.Lang;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class ToggleUpdateNotificationsCommand implements CommandExecutor {
    private final TradePlugin plugin;
    public ToggleUpdateNotificationsCommand(TradePlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] a) {
        // Only the 30-minute timer reads this flag; the notice sent when an update is first found
        // and the updateconfirm command do not check it.
        boolean newState = !plugin.isPeriodicNotifEnabled();
        plugin.setPeriodicNotif(newState);
        String state = newState ? Lang.raw("enabled") : Lang.raw("disabled");
        sender.sendMessage(ChatColor.AQUA + Lang.t("notif-now") + " " + state + ".");
        return true;
    }
}
