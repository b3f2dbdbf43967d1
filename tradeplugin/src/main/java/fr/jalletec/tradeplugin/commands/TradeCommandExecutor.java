/*
 * Implements the trade command. With a player name, it records a 60-second request keyed by the
 * target and sends the target a clickable prompt that runs accepttrade with the sender's name. It
 * then schedules the request's expiry. With no argument, it opens a one-row chest showing the
 * heads of the other online players.
 */
package fr.jalletec.tradeplugin.commands;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.session.TradeRequest;
import fr.jalletec.tradeplugin.util.Lang;

import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;

public final class TradeCommandExecutor implements CommandExecutor {
    private final TradePlugin plugin;
    public TradeCommandExecutor(TradePlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(Lang.t("only-players"));
            return true;
        }
        if (args.length >= 1) {
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                p.sendMessage(Lang.t("player-offline", Map.of("player", args[0])));
                return true;
            }
            if (target.equals(p)) {
                p.sendMessage(Lang.t("cannot-trade-yourself"));
                return true;
            }
            // 60_000 ms is 60 seconds, matching the 1200-tick timer below at 20 ticks per second;
            // accepttrade and tradeinfo compare against this timestamp, while the timer removes
            // the entry.
            long expiry = System.currentTimeMillis() + 60_000;
            TradeRequest request = new TradeRequest(p, target, expiry);
            // Replaces any earlier pending request to the same target, so the target keeps only
            // the most recent request.
            plugin.getTradeRequests().put(target.getUniqueId(), request);

        TextComponent root = new TextComponent(
                Lang.t("trade-request-from", Map.of("player", p.getName())) + " ");
        TextComponent accept = new TextComponent(Lang.raw("accept-button"));
        accept.setColor(ChatColor.GREEN);
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                "/accepttrade " + p.getName()));
        root.addExtra(accept);
        target.spigot().sendMessage(root);
            p.sendMessage(ChatColor.GREEN + Lang.t("trade-request-sent",
                    Map.of("player", target.getName())));
            // The sound and both chat messages go out before the expiry timer is scheduled; a
            // request that later expires ends with a red notice to both players.
            target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
            new BukkitRunnable() {
                @Override public void run() {
                    // Only expire this request, not a newer one sent to the same target
                    if (plugin.getTradeRequests().get(target.getUniqueId()) == request) {
                        target.sendMessage(ChatColor.RED + Lang.t("trade-expiring"));
                        p.sendMessage(ChatColor.RED + Lang.t("trade-expiring"));
                        plugin.getTradeRequests().remove(target.getUniqueId());
                    }
                }
            }.runTaskLater(plugin, 1200L);
            return true;
        }
        openTradeMenu(p);
        return true;
    }

    private void openTradeMenu(Player player) {
        // Nine slots form a single row, and the inventory is created with no holder.
        Inventory inv = Bukkit.createInventory(null, 9, Lang.raw("trade-menu-title"));
        int slot = 0;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (target.equals(player)) continue;
            // Stops once every slot is filled: with 12 other players online, only the first nine
            // in iteration order get a head.
            if (slot >= inv.getSize()) break;
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(target);
            meta.setDisplayName(target.getName());
            head.setItemMeta(meta);
            inv.setItem(slot++, head);
        }
        player.openInventory(inv);
        player.sendMessage(Lang.t("trade-click-player"));
    }
}
