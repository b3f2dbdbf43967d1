/*
 * Shows the player who sent their pending incoming request and the whole seconds left before it
 * expires, and removes the request once no time remains. Requests the player has sent are not
 * found here.
 */
package fr.jalletec.tradeplugin.commands;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.util.Lang;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class TradeInfoCommandExecutor implements CommandExecutor {
    private final TradePlugin plugin;
    public TradeInfoCommandExecutor(TradePlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(Lang.t("only-players"));
            return true;
        }
        TradeRequest req = plugin.getTradeRequests().get(p.getUniqueId());
        if (req == null) {
            p.sendMessage(Lang.t("no-valid-request"));
            return true;
        }
        // Integer division truncates: 59,500 ms left gives 59 seconds, while 800 ms left gives 0,
        // so the request is removed as expired.
        long timeLeft = (req.getExpirationTime() - System.currentTimeMillis()) / 1000;
        if (timeLeft <= 0) {
            plugin.getTradeRequests().remove(p.getUniqueId());
            p.sendMessage(Lang.t("trade-expiring"));
            return true;
        }
        p.sendMessage(Lang.t("tradeinfo-details"
                , Map.of(
                        "player", req.getRequester().getName(),
                        "seconds", String.valueOf(timeLeft)
                )));
        return true;
    }
}
