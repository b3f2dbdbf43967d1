/*
 * Shows a player a nine-slot menu with a named head for each other online player, and refuses
 * non-player senders. TradeInventoryListener recognises this menu by its exact title and turns a
 * head click into a trade request.
 */
package fr.jalletec.tradeplugin;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class TradeCommandExecutor implements CommandExecutor {
    private final TradePlugin plugin;

    public TradeCommandExecutor(TradePlugin pl) {
        plugin = pl;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        if (sender instanceof Player p) {
            openTradeMenu(p);
            return true;
        }
        sender.sendMessage("[EasyTrade] " + Lang.t("only-players"));
        return true;
    }

    private void openTradeMenu(Player player) {
        // The inventory has no holder, so the listener can only identify it by this title; both
        // sides must use the same Lang key.
        Inventory inv = Bukkit.createInventory(null, 9, Lang.t("trade-menu-title"));
        int slot = 0;
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (target.equals(player))
                continue;
            // At most nine other players are listed: with 12 players online, the opener sees 9 of
            // the 11 others and the rest are dropped.
            if (slot >= inv.getSize())
                break;
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(target);
            // The display name is the exact player name because the listener finds the target with
            // getPlayerExact on it.
            meta.setDisplayName(target.getName());
            head.setItemMeta(meta);
            inv.setItem(slot++, head);
        }
        player.openInventory(inv);
        player.sendMessage("[EasyTrade] " + Lang.t("trade-click-player"));
    }
}
