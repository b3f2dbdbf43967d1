/*
 * Wires the trade and update commands and two event listeners to shared state, then checks a
 * remote text file for a version string that differs from the running one. Pending requests and
 * open sessions live in two maps that the commands read and change through the getters. The update
 * check runs on a worker thread and stores the remote version in latestVersion. It then returns to
 * the main thread to message players holding tradeplugin.update, and a repeating task sends that
 * notice again while periodic notifications stay on.
 */
package fr.jalletec.tradeplugin;

import fr.jalletec.tradeplugin.commands.AcceptTradeCommandExecutor;
import fr.jalletec.tradeplugin.commands.CancelTradeCommandExecutor;
import fr.jalletec.tradeplugin.commands.DeclineTradeCommandExecutor;
import fr.jalletec.tradeplugin.commands.HelpTradeCommandExecutor;
import fr.jalletec.tradeplugin.commands.ReloadTradeCommandExecutor;
import fr.jalletec.tradeplugin.commands.ToggleUpdateNotificationsCommand;
import fr.jalletec.tradeplugin.commands.TradeCommandExecutor;
import fr.jalletec.tradeplugin.commands.TradeInfoCommandExecutor;
import fr.jalletec.tradeplugin.commands.UpdateConfirmCommand;
import fr.jalletec.tradeplugin.listeners.TradeInventoryListener;
import fr.jalletec.tradeplugin.listeners.UpdateJoinListener;
import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.session.TradeSession;
import fr.jalletec.tradeplugin.util.Lang;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class TradePlugin extends JavaPlugin {

    /**
     * Keyed by the UUID of the player who was asked, so each player holds at most one incoming
     * request and a newer one replaces the older.
     */
    private final Map<UUID, TradeRequest> tradeRequests = new HashMap<>();
    /**
     * One session object is stored under both participants' UUIDs, so a lookup for either player
     * finds the same session.
     */
    private final Map<UUID, TradeSession>   tradeSessions  = new HashMap<>();
    /**
     * Null until the update check sees a remote version that differs from the plugin's own.
     */
    private String  latestVersion;
    private boolean periodicNotif = true;

    // Accesseurs
    public Map<UUID, TradeRequest> getTradeRequests() { return tradeRequests; }
    public Map<UUID, TradeSession>   getTradeSessions()  { return tradeSessions;  }
    public String  getLatestVersion()      { return latestVersion; }
    public boolean isPeriodicNotifEnabled(){ return periodicNotif; }
    public void    setPeriodicNotif(boolean e){ periodicNotif = e; }

    @Override
    public void onEnable() {
        Lang.init(this);
        saveDefaultConfig();

        getCommand("trade"                 ).setExecutor(new TradeCommandExecutor(this));
        getCommand("accepttrade"           ).setExecutor(new AcceptTradeCommandExecutor(this));
        getCommand("declinetrade"          ).setExecutor(new DeclineTradeCommandExecutor(this));
        getCommand("updateconfirm"         ).setExecutor(new UpdateConfirmCommand(this));
        getCommand("toggleupdatenotifications").setExecutor(new ToggleUpdateNotificationsCommand(this));
        getCommand("tradereload").setExecutor(new ReloadTradeCommandExecutor(this));
        getCommand("tradehelp").setExecutor(new HelpTradeCommandExecutor());
        getCommand("tradeinfo").setExecutor(new TradeInfoCommandExecutor(this));
        getCommand("canceltrade").setExecutor(new CancelTradeCommandExecutor(this));

        Bukkit.getPluginManager().registerEvents(new TradeInventoryListener(this), this);
        Bukkit.getPluginManager().registerEvents(new UpdateJoinListener(this),       this);

        getLogger().info(Lang.t("plugin-enabled"));
        checkForUpdates();
        // Runs first with no delay, then every 30 * 20 * 60 = 36000 ticks, which is 30 minutes at
        // 20 ticks per second; because the update check is asynchronous, latestVersion is usually
        // still null on the first run.
        new BukkitRunnable() {
            @Override public void run() {
                if (latestVersion != null && periodicNotif) {
                    for (Player p : Bukkit.getOnlinePlayers())
                        if (p.hasPermission("tradeplugin.update"))
                            sendUpdateMessage(p, latestVersion);
                }
            }
        }.runTaskTimer(this, 0L, 30L * 20 * 60);
    }

    @Override
    public void onDisable() {
        getLogger().info(Lang.t("plugin-disabled"));
    }

    private void checkForUpdates() {
        new BukkitRunnable() {
            @Override public void run() {
                try {
                    // The address comes from the update-url config key, with a built-in default;
                    // only the first line of the response is read, then trimmed.
                    URL url = new URL(getConfig().getString("update-url", "https://updates.example/downloads/versions-plugins/TradePlugin-version.txt"));
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()))) {
                        String remote = r.readLine().trim();
                        // Any string different from the running version counts as an update,
                        // whether it is older or newer.
                        if (!getDescription().getVersion().equals(remote)) {
                            latestVersion = remote;
                            // Messaging and logging go back to the main server thread through
                            // runTask, because this code runs on an asynchronous worker.
                            new BukkitRunnable() {
                                @Override public void run() {
                                    for (Player p : Bukkit.getOnlinePlayers())
                                        if (p.hasPermission("tradeplugin.update"))
                                            sendUpdateMessage(p, latestVersion);
                                    getLogger().info(Lang.t("update-available", Map.of("version", latestVersion)));
                                }
                            }.runTask(TradePlugin.this);
                        }
                    }
                } catch (Exception ex) {
                    // A failed connection or read, including an empty response, is only logged and
                    // leaves latestVersion unchanged.
                    getLogger().warning("[EasyTrade] Update‑checker error: " + ex.getMessage());
                }
            }
        }.runTaskAsynchronously(this);
    }

    /**
     * Sends the localized update notice followed by a clickable fragment that opens the update
     * site; the update check, the timer and updateconfirm all use it.
     */
    public void sendUpdateMessage(Player player, String ver) {
        TextComponent full = new TextComponent(Lang.t("update-available", Map.of("version", ver)) + " ");
        TextComponent link = new TextComponent(Lang.raw("update-click-here"));
        link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://updates.example"));
        full.addExtra(link);
        player.spigot().sendMessage(full);
    }
}
