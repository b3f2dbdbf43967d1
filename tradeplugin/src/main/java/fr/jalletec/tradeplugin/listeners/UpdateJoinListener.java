/*
 * When a player joins, notifies them of the plugin's latest recorded version, but only if one is
 * known and they hold the update permission.
 */
package fr.jalletec.tradeplugin.listeners;

import fr.jalletec.tradeplugin.TradePlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class UpdateJoinListener implements Listener {

    private final TradePlugin plugin;

    public UpdateJoinListener(TradePlugin pl) {
        this.plugin = pl;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // A null latest version means nothing is sent, whatever the player's permissions.
        if (plugin.getLatestVersion() != null && p.hasPermission("tradeplugin.update")) {
            plugin.sendUpdateMessage(p, plugin.getLatestVersion());
        }
    }
}
