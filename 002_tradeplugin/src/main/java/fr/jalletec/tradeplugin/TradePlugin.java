package fr.jalletec.tradeplugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class TradePlugin extends JavaPlugin {
    private final Map<UUID, TradeRequest> tradeRequests = new HashMap<>();
    private final Map<UUID, TradeSession> tradeSessions = new HashMap<>();
    private String latestVersion;
    private boolean periodicNotif = true;

    public Map<UUID, TradeRequest> getTradeRequests() {
        return tradeRequests;
    }

    public Map<UUID, TradeSession> getTradeSessions() {
        return tradeSessions;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public boolean isPeriodicNotifEnabled() {
        return periodicNotif;
    }

    public void setPeriodicNotif(boolean enabled) {
        periodicNotif = enabled;
    }

    @Override
    public void onEnable() {
        // Lang must be loaded before any Lang.t call, including the log line below.
        Lang.init(this);
        saveDefaultConfig();
        getCommand("trade").setExecutor(new TradeCommandExecutor(this));
        getCommand("accepttrade").setExecutor(new AcceptTradeCommandExecutor(this));
        getCommand("updateconfirm").setExecutor(new UpdateConfirmCommand(this));
        getCommand("toggleupdatenotifications").setExecutor(new ToggleUpdateNotificationsCommand(this));
        getCommand("tradereload").setExecutor(new ReloadTradeCommandExecutor(this));
        getCommand("tradehelp").setExecutor(new HelpTradeCommandExecutor());
        Bukkit.getPluginManager().registerEvents(new TradeInventoryListener(this), this);
        Bukkit.getPluginManager().registerEvents(new UpdateJoinListener(this), this);
        getLogger().info("[EasyTrade] " + Lang.t("plugin-enabled"));

        // The check runs asynchronously; latestVersion stays null until it finds a differing
        // version.
        checkForUpdates();

        // 20 × 60 × 30 = 36000 ticks, so a notice goes out every 30 minutes. The first run at tick
        // 0 usually still sees latestVersion as null.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (latestVersion != null && periodicNotif) {
                    for (Player p : Bukkit.getOnlinePlayers())
                        if (p.hasPermission("tradeplugin.update"))
                            sendUpdateMessage(p, latestVersion);
                }
            }
        }.runTaskTimer(this, 0L, 20L * 60 * 30);
    }

    @Override
    public void onDisable() {
        getLogger().info("[EasyTrade] " + Lang.t("plugin-disabled"));
    }

    /**
     * Network I/O runs off the main thread. The broadcast is scheduled back with runTask because
     * player calls belong on the main thread.
     */
    private void checkForUpdates() {
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://updates.example/TradePlugin-version.txt");
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()))) {
                        // An empty reply makes readLine return null, and the resulting exception
                        // lands in the catch like any network error.
                        String remote = r.readLine().trim();
                        // Any difference from the plugin.yml version counts as an update,
                        // including an older remote one.
                        if (!getDescription().getVersion().equals(remote)) {
                            latestVersion = remote;
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    for (Player p : Bukkit.getOnlinePlayers())
                                        if (p.hasPermission("tradeplugin.update"))
                                            sendUpdateMessage(p, latestVersion);
                                    getLogger().info("[EasyTrade] Update found: " + latestVersion);
                                }
                            }.runTask(TradePlugin.this);
                        }
                    }
                } catch (Exception ex) {
                    getLogger().warning("[EasyTrade] Update‑checker error: " + ex.getMessage());
                }
            }
        }.runTaskAsynchronously(this);
    }

    /**
     * Only the link text is clickable, and it opens the update page.
     */
    public void sendUpdateMessage(Player player, String ver) {
        String prefix = ChatColor.AQUA.toString() + "[EasyTrade] " + ChatColor.RESET;
        String base = Lang.t("update-available", Map.of("version", ver)) + " ";
        String click = Lang.t("update-click-here");
        TextComponent full = new TextComponent(prefix + base);
        TextComponent link = new TextComponent(click);
        link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://updates.example"));
        full.addExtra(link);
        player.spigot().sendMessage(full);
    }
}
