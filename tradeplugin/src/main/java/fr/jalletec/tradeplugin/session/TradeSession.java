/*
 * Runs one trade between two players in a single 54-slot chest that both of them view. Columns 0-3
 * hold the requester's offer, column 4 holds iron-bar separators that show the countdown, columns
 * 5-8 hold the target's offer, and emerald buttons sit at slots 46 and 52. toggleValidation flips
 * one side's flag; once both are set, a repeating task counts down and then executeTrade checks
 * for space, swaps the two zones and unregisters. The canceled and completed flags stop
 * cancelTrade and executeTrade from acting after either one has finished the session.
 */
package fr.jalletec.tradeplugin.session;

import fr.jalletec.tradeplugin.TradePlugin;
import fr.jalletec.tradeplugin.util.Lang;

import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class TradeSession {

    private final Player requester;
    private final Player target;
    private final TradePlugin plugin;
    private final Inventory gui;

    /**
     * The countdown starts only while both flags are true.
     */
    private boolean requesterValidated;
    private boolean targetValidated;
    private boolean canceled;
    private boolean completed;

    /**
     * Non-null only while a countdown is running; toggleValidation checks it so a second countdown
     * is never started.
     */
    private BukkitRunnable countdownTask;

    /**
     * One separator per row, each in column 4 (slot % 9 == 4).
     */
    private static final int[] SEP = { 4, 13, 22, 31, 40, 49 };
    /**
     * Both buttons sit in the bottom row inside their owner's zone (46 is column 1, 52 is column
     * 7), so fits and moveZone skip them explicitly.
     */
    public static final int BTN_REQUESTER = 46;
    public static final int BTN_TARGET    = 52;

    private final int countdownSeconds;

    public TradeSession(Player rq, Player tg, TradePlugin pl) {
        this.requester = rq;
        this.target    = tg;
        this.plugin    = pl;

        // Clamped to the range 1-30 with a default of 5; for example 0 becomes 1 and 60 becomes
        // 30.
        int cfg = pl.getConfig().getInt("countdown-seconds", 5);
        this.countdownSeconds = Math.max(1, Math.min(30, cfg));

        String title = "Trade: " + rq.getName() + " ↔ " + tg.getName();
        this.gui = Bukkit.createInventory(null, 54, title);
    }

    /**
     * Both players open the same Inventory object, so each sees the other's changes as they
     * happen.
     */
    public void open() {
        setup();
        requester.openInventory(gui);
        target.openInventory(gui);
        requester.playSound(requester.getLocation(), Sound.BLOCK_CHEST_OPEN, 1, 1);
        target.playSound(target.getLocation(), Sound.BLOCK_CHEST_OPEN, 1, 1);
        sendBoth("interface-opened");
    }

    private void setup() {
        for (int s : SEP) gui.setItem(s, separatorItem(0));
        gui.setItem(BTN_REQUESTER, validateButton(false));
        gui.setItem(BTN_TARGET,    validateButton(false));
    }

    private ItemStack separatorItem(int n) {
        ItemStack it = new ItemStack(Material.IRON_BARS);
        ItemMeta m = it.getItemMeta();
        // n = 0 gives an empty seconds value; it is used for the idle state and after a countdown
        // is stopped.
        m.setDisplayName(ChatColor.GOLD + Lang.raw("countdown", Map.of(
                "seconds", n > 0 ? String.valueOf(n) : ""
        )));
        it.setItemMeta(m);
        return it;
    }

    private ItemStack validateButton(boolean ok) {
        ItemStack it = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta m = it.getItemMeta();
        m.setDisplayName(ok
                ? ChatColor.GREEN + Lang.raw("btn-validated")
                : ChatColor.RED   + Lang.raw("btn-validate"));
        it.setItemMeta(m);
        return it;
    }

    private void actBar(Player p, String msg) {
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
    }

    private void sendBoth(String key) {
        String msg = Lang.t(key);
        requester.sendMessage(msg); target.sendMessage(msg);
        actBar(requester, msg); actBar(target, msg);
    }

    private void sendBoth(String key, Map<String,String> vars) {
        String msg = Lang.t(key, vars);
        requester.sendMessage(msg); target.sendMessage(msg);
        actBar(requester, msg); actBar(target, msg);
    }

    public void toggleValidation(Player p) {
        if (canceled) return;

        if (p.equals(requester)) {
            requesterValidated = !requesterValidated;
            handleToggle(p, requesterValidated, target, BTN_REQUESTER);
        } else if (p.equals(target)) {
            targetValidated = !targetValidated;
            handleToggle(p, targetValidated, requester, BTN_TARGET);
        }

        // Both validated and no countdown running starts one; any side unvalidating stops a
        // running one.
        if (requesterValidated && targetValidated && countdownTask == null) {
            startCountdown();
        } else if (!requesterValidated || !targetValidated) {
            cancelCountdownIfNeeded();
        }
    }

    private void handleToggle(Player actor, boolean nowValid, Player other, int btnSlot) {
        gui.setItem(btnSlot, validateButton(nowValid));

        String key = nowValid ? "validate-side" : "cancel-validate-side";
        actor.sendMessage(Lang.t(key));
        actBar(actor, Lang.t(key));

        if (other.isOnline()) {
            String k = nowValid ? "other-validated" : "other-canceled-validate";
            other.sendMessage(Lang.t(k, Map.of("player", actor.getName())));
            actBar(other, Lang.t(k, Map.of("player", actor.getName())));
        }
    }

    /**
     * Runs at once and then every 20 ticks. With 5 seconds the runs show 5 (with the timer
     * message), then 4, 3, 2 and 1, and the sixth run, 100 ticks after the start, finds t = 0 and
     * executes the trade.
     */
    private void startCountdown() {
        countdownTask = new BukkitRunnable() {
            int t = countdownSeconds;
            public void run() {
                updateCountdownVisual(t);
                requester.playSound(requester.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1, 1);
                target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1, 1);
                if (t > 0) {
                    if (t == countdownSeconds) {
                        sendBoth("timer-message", Map.of("seconds", String.valueOf(t)));
                    } else {
                        String msg = String.valueOf(t);
                        requester.sendMessage(msg);
                        target.sendMessage(msg);
                    }
                    t--;
                } else {
                    executeTrade();
                    cancel();
                    countdownTask = null;
                }
            }
        };
        countdownTask.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Resets the separators to their idle label whenever a running countdown is stopped.
     */
    private void cancelCountdownIfNeeded() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
            updateCountdownVisual(0);
        }
    }

    private void updateCountdownVisual(int n) {
        for (int s : SEP) gui.setItem(s, separatorItem(n));
    }

    /**
     * Nobody owns column 4, and a player in neither role gets false.
     */
    public boolean canModify(Player p, int col) {
        return  (p.equals(requester) && col <= 3) ||
                (p.equals(target)    && col >= 5);
    }

    /**
     * Any player who is not the requester is answered with the target's flag.
     */
    public boolean isValidated(Player p) {
        return p.equals(requester) ? requesterValidated : targetValidated;
    }

    /**
     * Scans the player's columns row by row, puts a one-item copy into the first empty slot and
     * lowers the source stack by one; for example a stack of 16 becomes 15. Returns false when the
     * zone has no empty slot.
     */
    public boolean addItemShift(Player p, ItemStack it) {
    if (it == null || it.getType() == Material.AIR || isPlaceholder(it)) return false;

    int startCol = p.equals(requester) ? 0 : 5;
    int endCol   = p.equals(requester) ? 3 : 8;

    for (int slot = 0; slot < 54; slot++) {
        int col = slot % 9;
        if (col < startCol || col > endCol) continue;

        ItemStack current = gui.getItem(slot);
        if (current == null || current.getType() == Material.AIR) {

            ItemStack clone = it.clone();
            clone.setAmount(1);
            gui.setItem(slot, clone);

            it.setAmount(it.getAmount() - 1);
            return true;
        }
    }
    return false;
    }

    private void executeTrade() {
        if (canceled) return;

        // Both directions are simulated before anything moves: the requester's columns 0-3 go to
        // the target and the target's columns 5-8 go to the requester.
        if (!fits(gui, 0, 3, target) || !fits(gui, 5, 8, requester)) { sendBoth("inventory-full"); cancelTrade(null); return; }
        if (!moveZone(0, 3, target)) { cancelTrade(null); return; }
        if (!moveZone(5, 8, requester)) { cancelTrade(null); return; }

        // Set before close(), so the close events see a completed session and do not cancel it.
        completed = true;
        sendBoth("trade-success");
        requester.playSound(requester.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
        target.playSound(target.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
        fireworks(requester); fireworks(target);

        close(); unregister();
    }

    /**
     * Moves every non-button item in columns cMin-cMax to the player and clears its slot. On a
     * live session it returns false at the first item that does not fully fit; on a cancelled one
     * the overflow is dropped at the player's feet.
     */
    private boolean moveZone(int cMin, int cMax, Player to) {
        for (int slot = 0; slot < 54; slot++) {
            int col = slot % 9;
            if (col < cMin || col > cMax) continue;
            ItemStack it = gui.getItem(slot);
            if (slot == BTN_REQUESTER || slot == BTN_TARGET || it == null || it.getType() == Material.AIR) continue;
            if (!to.getInventory().addItem(it).isEmpty()) {
                // On cancel, what the owner has no room for drops at their feet.
                if (canceled) { to.getWorld().dropItemNaturally(to.getLocation(), it); gui.setItem(slot, null); continue; }
                sendBoth("inventory-full");
                return false;
            }
            gui.setItem(slot, null);
        }
        return true;
    }

    /** Whether the items in columns cMin-cMax of the grid all fit in the player's inventory. */
    public static boolean fits(Inventory gui, int cMin, int cMax, Player to) {
        // Copies only the 36 storage slots into a scratch inventory, so adding clones there
        // simulates the transfer without touching the real inventories.
        Inventory room = Bukkit.createInventory(null, 36, "");
        room.setContents(to.getInventory().getStorageContents());
        for (int slot = 0; slot < 54; slot++) {
            int col = slot % 9;
            if (col < cMin || col > cMax) continue;
            ItemStack it = gui.getItem(slot);
            if (slot == BTN_REQUESTER || slot == BTN_TARGET || it == null || it.getType() == Material.AIR) continue;
            if (!room.addItem(it.clone()).isEmpty()) return false;
        }
        return true;
    }

    /**
     * by is null for a cancel with no player behind it, such as running out of room, and shows the
     * localized "unknown". canceled is set before the zones move back so moveZone drops any
     * overflow instead of stopping.
     */
    public void cancelTrade(Player by) {
        if (canceled || completed) return;
        canceled = true;
        cancelCountdownIfNeeded();
        moveZone(0, 3, requester);
        moveZone(5, 8, target);
        String name = by != null ? by.getName() : Lang.raw("unknown");
        requester.sendMessage(ChatColor.RED + Lang.t("trade-canceled-by", Map.of("player", name)));
        target.sendMessage(ChatColor.RED    + Lang.t("trade-canceled-by", Map.of("player", name)));
        close();
        unregister();
    }

    /**
     * Closing fires the listener's close handler for each player, which ends at the canceled or
     * completed guard.
     */
    private void close() {
        requester.closeInventory();
        target.closeInventory();
    }

    /**
     * Both players are keys in the session map, so both entries are removed.
     */
    private void unregister() {
        plugin.getTradeSessions().remove(requester.getUniqueId());
        plugin.getTradeSessions().remove(target.getUniqueId());
    }

    /**
     * Detonates a zero-power silent rocket at the player and keeps the player invulnerable for 2
     * ticks while it bursts.
     */
    private void fireworks(Player p) {
        World w = p.getWorld();
        p.setInvulnerable(true);
        Firework fw = (Firework) w.spawnEntity(p.getLocation(), EntityType.FIREWORK_ROCKET);
        FireworkMeta fm = fw.getFireworkMeta();
        fm.addEffect(FireworkEffect.builder()
                .with(FireworkEffect.Type.BURST)
                .withColor(Color.AQUA, Color.FUCHSIA, Color.LIME)
                .withFade(Color.WHITE).build());
        fm.setPower(0);
        fw.setFireworkMeta(fm);
        fw.setSilent(true);
        fw.setInvulnerable(true);
        fw.detonate();
        w.spawnParticle(Particle.FIREWORK, p.getLocation().add(0,1,0), 50, .5,.5,.5, 0);
        new BukkitRunnable() {
            @Override public void run() { p.setInvulnerable(false); }
        }.runTaskLater(plugin, 2L);
    }

    /**
     * Matches by material alone, so any emerald block or iron bars counts, whatever slot it is in.
     */
    public static boolean isPlaceholder(ItemStack it) {
        if (it == null) return false;
        Material t = it.getType();
        return t == Material.EMERALD_BLOCK || t == Material.IRON_BARS;
    }

    public Player getRequester() { return requester; }
    public Player getTarget()    { return target;    }
    public boolean isCompleted() { return completed; }
}
