/*
 * Declines a pending request. The player names the requester, and if the request stored under the
 * decliner's UUID came from that player, it is removed and both sides are told.
 */
package fr.jalletec.tradeplugin.commands;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.util.Lang;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class DeclineTradeCommandExecutor implements CommandExecutor {
    private final TradePlugin plugin;
    public DeclineTradeCommandExecutor(TradePlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (sender instanceof Player p) {
            if (args.length < 1) {
                p.sendMessage(Lang.t("usage-declinetrade"));
                return true;
            }
            // The requester must be online under that exact name; if the requester is offline, the
            // player gets the player-offline message even while a request from them is still
            // stored.
            Player requester = Bukkit.getPlayerExact(args[0]);
            if (requester == null) {
                p.sendMessage(Lang.t("player-offline", Map.of("player", args[0])));
                return true;
            }
            TradeRequest req = plugin.getTradeRequests().get(p.getUniqueId());
            // There is no expiry check here, so a request past its time that its timer has not yet
            // removed can still be declined.
            if (req != null && req.getRequester().equals(requester)) {
                plugin.getTradeRequests().remove(p.getUniqueId());
                p.sendMessage(Lang.t("trade-declined", Map.of("player", args[0])));
                requester.sendMessage(Lang.t("trade-decline-notify", Map.of("player", p.getName())));
                return true;
            }
            p.sendMessage(Lang.t("no-valid-request"));
        } else {
            sender.sendMessage(Lang.t("only-players"));
        }
        return true;
    }
}
