/*
 * Lets a player withdraw from a pending request from either side. It first checks the player as
 * the one asked, whose request sits under their own UUID, then as the sender, found by scanning
 * all pending requests. Both parties get the same cancelled-by message naming the cancelling
 * player.
 */
package fr.jalletec.tradeplugin.commands;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.util.Lang;

import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class CancelTradeCommandExecutor implements CommandExecutor {
    private final TradePlugin plugin;
    public CancelTradeCommandExecutor(TradePlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(Lang.t("only-players"));
            return true;
        }

        TradeRequest req = null;
        // Checked first, so a player who has both received and sent a request cancels only the
        // incoming one.
        if (plugin.getTradeRequests().containsKey(p.getUniqueId())) {
            req = plugin.getTradeRequests().remove(p.getUniqueId());
            p.sendMessage(ChatColor.YELLOW + Lang.t("trade-canceled-by", Map.of("player", p.getName())));
            if (req.getRequester() != null && req.getRequester().isOnline()) {
                req.getRequester().sendMessage(ChatColor.YELLOW + Lang.t("trade-canceled-by", Map.of("player", p.getName())));
            }
            return true;
        }

        UUID targetKey = null;
        // Requests are keyed by target, so an outgoing request can only be found by a linear scan;
        // if the player has sent several, only the first in HashMap iteration order is cancelled.
        for (Map.Entry<UUID, TradeRequest> entry : plugin.getTradeRequests().entrySet()) {
            TradeRequest request = entry.getValue();
            if (request.getRequester().equals(p)) {
                req = request;
                targetKey = entry.getKey();
                break;
            }
        }
        // targetKey is set together with req inside the loop, so it is non-null whenever this
        // branch runs.
        if (req != null) {
            plugin.getTradeRequests().remove(targetKey);
            p.sendMessage(ChatColor.YELLOW + Lang.t("trade-canceled-by", Map.of("player", p.getName())));
            if (req.getTarget() != null && req.getTarget().isOnline()) {
                req.getTarget().sendMessage(ChatColor.YELLOW + Lang.t("trade-canceled-by", Map.of("player", p.getName())));
            }
            return true;
        }

        p.sendMessage(ChatColor.RED + Lang.t("no-valid-request"));
        return true;
    }
}
