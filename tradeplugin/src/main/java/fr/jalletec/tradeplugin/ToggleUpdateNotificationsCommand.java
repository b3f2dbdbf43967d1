/*
 * Flips the plugin's periodic notification flag and tells the sender the new state in the
 * configured language. It ignores arguments and has no permission or sender-type check of its own.
 */
package fr.jalletec.tradeplugin;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class ToggleUpdateNotificationsCommand implements CommandExecutor {
    private final TradePlugin plugin;

    public ToggleUpdateNotificationsCommand(TradePlugin pl) {
        plugin = pl;
    }

    public boolean onCommand(CommandSender s, Command c, String l, String[] a) {
        // The new state is the negation of the stored one, so each run alternates on and off.
        boolean newState = !plugin.isPeriodicNotifEnabled();
        plugin.setPeriodicNotif(newState);

        String state = newState ? Lang.t("enabled")
                : Lang.t("disabled");
        s.sendMessage(ChatColor.AQUA
                + "[EasyTrade] " + Lang.t("notif-now") + " " + state + ".");
        return true;
    }
}
