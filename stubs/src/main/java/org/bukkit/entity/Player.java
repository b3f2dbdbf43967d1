package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for the Bukkit API: an online player. An op holds every permission, anyone else none.
 * Each message, sound, particle and firework it gets is printed by the host and kept.
 */
public class Player implements CommandSender {
    private final UUID id = UUID.randomUUID();
    private final String name;
    private final boolean op;
    private final Location location;
    private final Inventory inventory;
    private final Spigot spigot = new Spigot();
    private InventoryView view;
    /** Host part: what the player got, colour codes left out. */
    public final List<String> received = new ArrayList<>();

    public Player(String name, boolean op, Location location) {
        this.name = name; this.op = op; this.location = location;
        this.inventory = new Inventory(36, name + "'s inventory");
    }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public boolean isOnline() { return Bukkit.getPlayerExact(name) == this; }
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { receive("chat: " + message); }
    public Spigot spigot() { return spigot; }
    public void playSound(Location at, Sound sound, float volume, float pitch) { receive("sound: " + sound); }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public void setInvulnerable(boolean b) { }
    public Inventory getInventory() { return inventory; }
    /** The open window, or null. */
    public InventoryView getOpenInventory() { return view; }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(this, top, inventory);
        receive("window opened: " + top.getTitle());
        return view;
    }

    /** The cursor's items go back to the player's inventory before InventoryCloseEvent fires. */
    public void closeInventory() {
        InventoryView v = view;
        if (v == null) return;
        view = null;
        if (v.getCursor() != null) inventory.addItem(v.getCursor());
        v.setCursor(null);
        receive("window closed: " + v.getTitle());
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(v));
    }

    /** Host part: keeps and prints one line naming the player. */
    public void receive(String what) {
        what = what.replaceAll("§.", "");
        received.add(what);
        Bukkit.getServer().print(name + " | " + what);
    }

    /** A clickable part shows what a click runs or opens, in braces. */
    static String render(BaseComponent c) {
        StringBuilder b = new StringBuilder(c instanceof TextComponent t ? t.getText() : "");
        ClickEvent click = c.getClickEvent();
        if (click != null) b.append(" {").append(click.getAction().name().toLowerCase()).append(' ').append(click.getValue()).append('}');
        if (c.getExtra() != null) for (BaseComponent e : c.getExtra()) b.append(render(e));
        return b.toString();
    }

    public final class Spigot {
        public void sendMessage(BaseComponent c) { receive("chat: " + render(c)); }
        public void sendMessage(ChatMessageType type, BaseComponent c) {
            receive((type == ChatMessageType.ACTION_BAR ? "action bar: " : "chat: ") + render(c));
        }
    }
}
