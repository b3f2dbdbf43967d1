/*
 * Handles acceptance of a pending trade request. The accepting player names the requester, and the
 * request stored under the accepter's UUID must come from that player and must not have expired.
 * If so, the request is consumed and a trade session opens for both players.
 */
package fr.jalletec.tradeplugin.commands;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.session.TradeSession;
import fr.jalletec.tradeplugin.util.Lang;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class AcceptTradeCommandExecutor implements CommandExecutor {
    private final TradePlugin plugin;
    public AcceptTradeCommandExecutor(TradePlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (sender instanceof Player p) {
            if (args.length < 1) {
                p.sendMessage(Lang.t("usage-accepttrade"));
                return true;
            }
            String requesterName = args[0];
            Player requester = Bukkit.getPlayerExact(requesterName);
            if (requester == null) {
                p.sendMessage(Lang.t("player-offline", Map.of("player", requesterName)));
                return true;
            }
            TradeRequest req = plugin.getTradeRequests().get(p.getUniqueId());
            // The named player must match the stored requester; naming anyone else falls through
            // to the no-valid-request message and leaves the pending request in place.
            if (req != null && req.getRequester().equals(requester)) {
                if (req.isExpired()) {
                    p.sendMessage(Lang.t("trade-expiring"));
                    // An expired request is dropped here even if its scheduled expiry task has not
                    // run yet.
                    plugin.getTradeRequests().remove(p.getUniqueId());
                    return true;
                }
                // The request is removed before the session opens, so repeating the accept for the
                // same request finds nothing and opens no second session.
                plugin.getTradeRequests().remove(p.getUniqueId());
                TradeSession session = new TradeSession(requester, p, plugin);
                // Registered under both UUIDs so that events from either side resolve to this
                // session.
                plugin.getTradeSessions().put(requester.getUniqueId(), session);
                plugin.getTradeSessions().put(p.getUniqueId(), session);
                session.open();
                return true;
            }
            p.sendMessage(Lang.t("no-valid-request"));
        } else {
            sender.sendMessage(Lang.t("only-players"));
        }
        return true;
    }
}
