/*
 * Lets a player accept a pending trade request from a named player who must still be online. The
 * request stored under the accepting player's UUID must come from that player. If it does, the
 * request is consumed and one shared trade session is opened. The session is registered under both
 * players' UUIDs, so inventory handlers can find it from either side.
 */
package fr.jalletec.tradeplugin;

import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.session.TradeSession;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class AcceptTradeCommandExecutor implements CommandExecutor {
    private final TradePlugin plugin;

    public AcceptTradeCommandExecutor(TradePlugin pl) {
        plugin = pl;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (sender instanceof Player p) {
            if (args.length < 1) {
                p.sendMessage("[EasyTrade] " + Lang.t("usage-accepttrade"));
                return true;
            }
            String requesterName = args[0];
            Player requester = Bukkit.getPlayerExact(requesterName);
            if (requester == null) {
                p.sendMessage("[EasyTrade] " +
                        Lang.t("player-offline", Map.of("player", requesterName)));
                return true;
            }
            // Requests are keyed by the receiving player's UUID, so only the receiver can accept
            // one, and a name that doesn't match the stored requester gets the no-valid-request
            // reply.
            TradeRequest req = plugin.getTradeRequests().get(p.getUniqueId());
            if (req == null || !req.getRequester().equals(requester)) {
                p.sendMessage("[EasyTrade] " + Lang.t("no-valid-request"));
                return true;
            }
            // Removing the request before the session starts stops a second accept from opening a
            // duplicate session, and it makes the pending expiry task find nothing to remove.
            plugin.getTradeRequests().remove(p.getUniqueId());
            TradeSession session = new TradeSession(requester, p, plugin);
            plugin.getTradeSessions().put(requester.getUniqueId(), session);
            plugin.getTradeSessions().put(p.getUniqueId(), session);
            session.open();
            return true;
        }
        sender.sendMessage("[EasyTrade] " + Lang.t("only-players"));
        return true;
    }
}
