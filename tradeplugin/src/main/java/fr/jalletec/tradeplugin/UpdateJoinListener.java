package fr.jalletec.tradeplugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 *  Avertit à la connexion les joueurs ayant la permission qu’une mise à jour est disponible.
 */
public final class UpdateJoinListener implements Listener {

    private final TradePlugin plugin;

    public UpdateJoinListener(TradePlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Both conditions must hold: players without the permission, and joins while no newer
        // version is known, get no message.
        if (plugin.getLatestVersion() != null
                && player.hasPermission("tradeplugin.update")) {

            plugin.sendUpdateMessage(player, plugin.getLatestVersion());
        }
    }
}
