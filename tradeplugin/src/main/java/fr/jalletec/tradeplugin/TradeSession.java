/*
 * Runs one two-player item trade in a shared 54-slot chest view, where the requester fills columns
 * 0–3, the target fills columns 5–8, and column 4 holds iron-bar separators that also show the
 * countdown. Both players open the same Inventory object, so each one sees the other's changes
 * live. Each validation click flips a per-side flag. When both flags are set, a once-per-second
 * timer runs and then performs the exchange. Whether the trade completes or is cancelled, the
 * session closes both views and removes both players' UUID keys from the plugin's session map; the
 * canceled and completed flags make sure only one of those endings ever runs.
 */
package fr.jalletec.tradeplugin;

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

/** Représente une session d’échange en cours et s’occupe de toute la logique. */
public class TradeSession {

    /* ------------- Champs principaux ------------- */
    private final Player    requester;
    private final Player    target;
    private final TradePlugin plugin;
    private final Inventory gui;

    /**
     * Both validation flags start false. Either player can clear theirs at any time, which stops a
     * running countdown.
     */
    private boolean requesterValidated;
    private boolean targetValidated;
    private boolean canceled;
    private boolean completed;

    /**
     * Non-null only while a countdown is scheduled. toggleValidation checks it so that a second
     * timer is never started.
     */
    private BukkitRunnable countdownTask;

    /* ------------- Constantes ------------- */
    private static final int[] SEP = {4, 13, 22, 31, 40, 49};
    /**
     * Slot 46 is row 5, column 1, inside the requester's zone. Slot 52 is row 5, column 7, inside
     * the target's zone.
     */
    private static final int BTN_REQUESTER = 46;
    private static final int BTN_TARGET    = 52;

    /* ------------- Config compte à rebours ------------- */
    private final int countdownSeconds;

    public TradeSession(Player requesterPlayer, Player targetPlayer, TradePlugin tradePlugin) {
        this.requester = requesterPlayer;
        this.target    = targetPlayer;
        this.plugin    = tradePlugin;

        // Lecture sécurisée de la config (1 – 30 s)
        int cfg = tradePlugin.getConfig().getInt("countdown-seconds", 5);
        // Clamps the configured value to the range 1–30: a value of 45 becomes 30, and 0 or a
        // negative value becomes 1.
        this.countdownSeconds = Math.max(1, Math.min(30, cfg));

        String title = "Trade: " + requesterPlayer.getName() + " ↔ " + targetPlayer.getName();
        // Six rows of nine slots, so a slot's column is slot % 9 and its row is slot / 9.
        this.gui = Bukkit.createInventory(null, 54, title);
    }

    /* ------------------------------------------------------------------ */
    /*                         Interface joueur                           */
    /* ------------------------------------------------------------------ */

    public void open() {
        // The separators and buttons have to be placed before the views open, so that both players
        // see them from the first frame.
        setup();
        requester.openInventory(gui);
        target.openInventory(gui);
        requester.playSound(requester.getLocation(), Sound.BLOCK_CHEST_OPEN, 1f, 1f);
        target.playSound   (target.getLocation(),    Sound.BLOCK_CHEST_OPEN, 1f, 1f);
        sendBoth("interface-opened");
    }

    private void setup() {
        for (int s : SEP) {
            gui.setItem(s, separatorItem(0));
        }
        gui.setItem(BTN_REQUESTER, validateButton(false));
        gui.setItem(BTN_TARGET,    validateButton(false));
    }

    /**
     * A count of zero or less gives no number in the label; setup and cancellation use this to
     * show an idle separator.
     */
    private ItemStack separatorItem(int secondLeft) {
        ItemStack i = new ItemStack(Material.IRON_BARS);
        ItemMeta  m = i.getItemMeta();
        m.setDisplayName(ChatColor.GOLD +
                Lang.t("countdown", Map.of("seconds", secondLeft > 0 ? ""+secondLeft : "")));
        i.setItemMeta(m);
        return i;
    }

    private ItemStack validateButton(boolean green) {
        ItemStack i = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta  m = i.getItemMeta();
        // The button always stays an emerald block; only its name and colour show the state, red
        // for not validated and green for validated.
        m.setDisplayName(green ? ChatColor.GREEN + Lang.t("btn-validated") : ChatColor.RED + Lang.t("btn-validate"));
        i.setItemMeta(m);
        return i;
    }

    /* ------------------------------------------------------------------ */
    /*                        Messages / Action bar                       */
    /* ------------------------------------------------------------------ */

    private String prefix() {
        return ChatColor.AQUA + "[EasyTrade] " + ChatColor.RESET;
    }

    private void actBar(Player p, String msg) {
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
    }

    /**
     * Each message goes both to chat and to the action bar of both players.
     */
    private void sendBoth(String key) {
        String msg = prefix() + Lang.t(key);
        requester.sendMessage(msg);
        target.sendMessage(msg);
        actBar(requester, msg);
        actBar(target, msg);
    }

    private void sendBoth(String key, Map<String,String> vars) {
        String msg = prefix() + Lang.t(key, vars);
        requester.sendMessage(msg);
        target.sendMessage(msg);
        actBar(requester, msg);
        actBar(target, msg);
    }

    /* ------------------------------------------------------------------ */
    /*                        Validation & timer                          */
    /* ------------------------------------------------------------------ */

    public void toggleValidation(Player clicker) {
        // After a cancel, clicks no longer change anything. A clicker who is neither player
        // changes no flag, but the countdown check below still runs.
        if (canceled) return;
        if (clicker.equals(requester)) {
            requesterValidated = !requesterValidated;
            handleToggle(clicker, requesterValidated, target, BTN_REQUESTER);
        } else if (clicker.equals(target)) {
            targetValidated = !targetValidated;
            handleToggle(clicker, targetValidated, requester, BTN_TARGET);
        }
        // The countdown only starts if both sides are validated and no timer exists yet. If either
        // side is unvalidated, a running timer is stopped and the separators are reset.
        if (requesterValidated && targetValidated && countdownTask == null) {
            startCountdown();
        } else if (!requesterValidated || !targetValidated) {
            cancelCountdownIfNeeded();
        }
    }

    private void handleToggle(Player clicker, boolean valid, Player other, int slot) {
        gui.setItem(slot, validateButton(valid));
        clicker.sendMessage(prefix() + Lang.t(valid ? "validate-side" : "cancel-validate-side"));
        actBar(clicker, prefix() + Lang.t(valid ? "validate-side" : "cancel-validate-side"));
        // Only the clicker's own message is unconditional; the partner is told only while still
        // online.
        if (other.isOnline()) {
            String key = valid ? "other-validated" : "other-canceled-validate";
            other.sendMessage(prefix() + Lang.t(key, Map.of("player", clicker.getName())));
            actBar(other, prefix() + Lang.t(key, Map.of("player", clicker.getName())));
        }
    }

    private void startCountdown() {
        countdownTask = new BukkitRunnable() {
            // With 5 seconds, the runs show 5, 4, 3, 2 and 1, one second apart, and the sixth run,
            // when remaining is 0, performs the trade.
            int remaining = countdownSeconds;
            @Override public void run() {
                updateCountdownVisual(remaining);
                if (remaining > 0) {
                    sendBoth("timer-message", Map.of("seconds", remaining+""));
                    remaining--;
                } else {
                    executeTrade();
                    cancel();
                    countdownTask = null;
                }
            }
        };
        // Zero delay makes the first tick run right away; a period of 20 ticks is one second at
        // the normal server rate.
        countdownTask.runTaskTimer(plugin, 0L, 20L);
    }

    private void cancelCountdownIfNeeded() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
            updateCountdownVisual(0);
        }
    }

    private void updateCountdownVisual(int sec) {
        for (int s : SEP) gui.setItem(s, separatorItem(sec));
    }

    /* ------------------------------------------------------------------ */
    /*                      Autorisations de déposer                      */
    /* ------------------------------------------------------------------ */

    public boolean canModify(Player p, int col) {
        // Column 4 (the separators) belongs to neither player, so it is refused to both.
        return (p.equals(requester) && col <= 3) || (p.equals(target) && col >= 5);
    }

    public boolean isValidated(Player p) {
        // Any player who is not the requester gets the target's flag.
        return p.equals(requester) ? requesterValidated : targetValidated;
    }

    /** Ajoute l’item dans le premier emplacement libre de la zone du joueur ; false si plein. */
    public boolean addItemShift(Player p, ItemStack it) {
        // Any player who is not the requester is treated as the target's side.
        int start = p.equals(requester) ? 0 : 5;
        int end   = p.equals(requester) ? 3 : 8;
        // Scans in slot order, so the topmost and then leftmost empty slot in the zone wins. For
        // example, if slot 0 is taken, the requester's item goes to slot 1. Button slots are
        // occupied, so they are never chosen.
        for (int s = 0; s < 54; s++) {
            int col = s % 9;
            if (col >= start && col <= end && (gui.getItem(s) == null || gui.getItem(s).getType() == Material.AIR)) {
                gui.setItem(s, it.clone());
                // The clone now sits in the GUI, and the source stack is emptied so that it is not
                // counted twice.
                it.setAmount(0);    // vide l’item d’origine
                return true;
            }
        }
        return false;
    }

    /* ------------------------------------------------------------------ */
    /*                              Exécution                             */
    /* ------------------------------------------------------------------ */

    private void executeTrade() {
        // Guards against a countdown tick that fires after a cancel has already happened.
        if (canceled) return;
        // Both zones are first tried against copies of the inventories, so nothing moves unless all
        // fits. Then the requester's columns go to the target, and the target's to the requester.
        if (!fr.jalletec.tradeplugin.session.TradeSession.fits(gui, 0, 3, target)
                || !fr.jalletec.tradeplugin.session.TradeSession.fits(gui, 5, 8, requester)) { sendBoth("inventory-full"); cancelTrade(null); return;}
        if (!moveZone(0, 3, target)) { cancelTrade(null); return;}
        if (!moveZone(5, 8, requester)) { cancelTrade(null); return;}
        // Marked completed before close(), so that any later call to cancelTrade returns at once
        // instead of handing items back.
        completed = true;
        sendBoth("trade-success");
        fireworks(requester);
        fireworks(target);
        close();
        unregister();
    }

    private boolean moveZone(int colMin, int colMax, Player to) {
        for (int s = 0; s < 54; s++) {
            int col = s % 9;
            // Only the columns of the zone being moved are scanned, from top to bottom.
            if (col < colMin || col > colMax) continue;
            // les boutons de validation ne sont pas des objets échangés
            if (s == BTN_REQUESTER || s == BTN_TARGET) continue;
            ItemStack it = gui.getItem(s);
            if (it == null || it.getType() == Material.AIR) continue;
            // addItem returns the stacks that did not fit. On cancel, what is left drops at the
            // owner's feet and the move goes on; otherwise a non-empty result stops the move.
            if (!to.getInventory().addItem(it).isEmpty()) {
                if (canceled) { to.getWorld().dropItemNaturally(to.getLocation(), it); gui.setItem(s, null); continue; }
                sendBoth("inventory-full");
                return false;
            }
            // Each moved slot is cleared, so that a later cancel does not return the same items
            // again.
            gui.setItem(s, null);
        }
        return true;
    }

    /**
     * A null player is shown under the "unknown" name.
     */
    public void cancelTrade(Player by) {
        if (canceled || completed) return;
        // The flag is set before the items move back, so that moveZone drops anything that does
        // not fit instead of stopping halfway.
        canceled = true;
        cancelCountdownIfNeeded();
        // Each zone returns to its own owner: requester columns 0–3 to the requester, and target
        // columns 5–8 to the target.
        moveZone(0, 3, requester);
        moveZone(5, 8, target);
        String name = by != null ? by.getName() : Lang.t("unknown");
        requester.sendMessage(prefix() + ChatColor.RED + Lang.t("trade-canceled-by", Map.of("player", name)));
        target   .sendMessage(prefix() + ChatColor.RED + Lang.t("trade-canceled-by", Map.of("player", name)));
        close();
        unregister();
    }

    private void close() {
        requester.closeInventory();
        target.closeInventory();
    }

    private void unregister() {
        // Both UUIDs are removed, because the map holds the session under each player.
        plugin.getTradeSessions().remove(requester.getUniqueId());
        plugin.getTradeSessions().remove(target.getUniqueId());
    }

    /* ------------------------------------------------------------------ */
    /*                               Divers                               */
    /* ------------------------------------------------------------------ */

    private void fireworks(Player p) {
        World w = p.getWorld();
        Firework fw = (Firework) w.spawnEntity(p.getLocation(), EntityType.FIREWORK_ROCKET);
        FireworkMeta fm = fw.getFireworkMeta();
        fm.addEffect(FireworkEffect.builder().with(FireworkEffect.Type.BURST)
                .withColor(Color.AQUA, Color.FUCHSIA, Color.LIME)
                .withFade(Color.WHITE).build());
        // Power 1 gives a short flight before the burst. The 50 particles are spread within half a
        // block of a point one block above the player's feet.
        fm.setPower(1);
        fw.setFireworkMeta(fm);
        w.spawnParticle(Particle.FIREWORK, p.getLocation().add(0, 1, 0), 50, 0.5,0.5,0.5, 0);
    }

    /**
     * Matches by material only, so any emerald block or iron bars count, whether or not they are
     * the session's own buttons and separators.
     */
    public static boolean isPlaceholder(ItemStack it) {
        if (it == null) return false;
        Material t = it.getType();
        return t == Material.EMERALD_BLOCK || t == Material.IRON_BARS;
    }

    /* ------------------------------------------------------------------ */
    /*                              Accesseurs                            */
    /* ------------------------------------------------------------------ */

    public Player getRequester() { return requester; }
    public Player getTarget()    { return target; }
    public boolean isCompleted() { return completed; }
}
