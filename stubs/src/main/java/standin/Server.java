package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Minecraft server, the host a Bukkit plug-in runs in: it loads one plug-in, keeps
 * the online players, dispatches commands, carries out clicks in windows and ticks the scheduler.
 * Every line it prints is kept in {@link #lines}. Run as a program it is a console: see main.
 */
public final class Server {
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final Path root;
    private final World world = new World();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String m) { print("console | " + m.replaceAll("§.", "")); }
        @Override public boolean hasPermission(String p) { return true; }
    };
    private JavaPlugin plugin;
    private boolean running = true;

    /** root is the folder that holds plugins/, the plug-ins' data folders. */
    public Server(Path root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** Loads the plug-in from its jar (or classes folder), registers its commands and enables it. */
    public JavaPlugin load(Path jar) throws Exception {
        ClassLoader cl = new URLClassLoader(new URL[] { jar.toUri().toURL() }, Server.class.getClassLoader());
        PluginDescriptionFile d;
        try (InputStream in = cl.getResourceAsStream("plugin.yml")) { d = new PluginDescriptionFile(in); }
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { print("[" + d.getName() + "] " + r.getLevel() + ": " + r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        plugin = (JavaPlugin) cl.loadClass(d.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(d, cl, root.resolve("plugins").resolve(d.getName()), log);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        if (!running) return;
        running = false;
        plugin.onDisable();
    }

    public void tick() { scheduler.tick(); }

    /** One console line; see the README for the list. */
    public void exec(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) return;
        if (w[0].startsWith("/")) { dispatch(console, line.trim().substring(1)); return; }
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "give" -> {
                ItemStack it = new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                if (!player(w[1]).getInventory().addItem(it).isEmpty()) print(w[1] + " | no room for " + it);
            }
            case "stop" -> stop();
            default -> {
                Player p = player(w[0]);
                String rest = line.trim().substring(w[0].length()).trim();
                if (rest.startsWith("/")) { dispatch(p, rest.substring(1)); return; }
                InventoryView v = p.getOpenInventory();
                if (v == null && !w[1].equals("look")) { print(p.getName() + " | no open window"); return; }
                switch (w[1]) {
                    case "click" -> click(v, Integer.parseInt(w[2]), w.length > 3 ? w[3] : "");
                    case "drag" -> drag(v, Arrays.stream(w, 2, w.length).map(Integer::valueOf).toList());
                    case "close" -> p.closeInventory();
                    case "look" -> look(p);
                    default -> print("unknown line: " + line);
                }
            }
        }
    }

    private Player player(String name) {
        Player p = players.get(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** Players stand 100 blocks apart, each out of sight of the others. */
    public Player join(String name, boolean op) {
        Player p = new Player(name, op, new Location(world, 100 * players.size(), 64, 0));
        players.put(name, p);
        print(name + " joined" + (op ? " (op)" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    private void dispatch(CommandSender s, String text) {
        String[] w = text.split("\\s+");
        PluginCommand c = plugin.getCommand(w[0].toLowerCase());
        if (c == null) s.sendMessage("Unknown command: /" + w[0]);
        else c.execute(s, w[0], Arrays.copyOfRange(w, 1, w.length));
    }

    /** A click carried out the plain way unless the plug-in cancels it. */
    private void click(InventoryView v, int raw, String mode) {
        Inventory top = v.getTopInventory(), inv = raw < top.getSize() ? top : v.getBottomInventory();
        int slot = raw < top.getSize() ? raw : raw - top.getSize();
        ItemStack cur = inv.getItem(slot), cursor = v.getCursor();
        // Only left clicks, shift-clicks and double clicks are modelled; a like stack on the
        // cursor always counts as PLACE_ALL, leaving on the cursor what does not fit, where Bukkit
        // would report PLACE_SOME or NOTHING.
        InventoryAction a = mode.equals("double") ? InventoryAction.COLLECT_TO_CURSOR
                : mode.equals("shift") ? (cur == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY)
                : cur == null ? (cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL)
                : cursor == null ? InventoryAction.PICKUP_ALL
                : cursor.isSimilar(cur) ? InventoryAction.PLACE_ALL : InventoryAction.SWAP_WITH_CURSOR;
        InventoryClickEvent e = new InventoryClickEvent(v, inv, raw, slot, a, mode.equals("shift"));
        pluginManager.callEvent(e);
        if (e.isCancelled()) return;
        switch (a) {
            case PICKUP_ALL -> { v.setCursor(cur); inv.setItem(slot, null); }
            case PLACE_ALL -> {
                if (cur == null) { inv.setItem(slot, cursor); v.setCursor(null); }
                else Inventory.moveInto(cursor, cur);
            }
            case SWAP_WITH_CURSOR -> { inv.setItem(slot, cursor); v.setCursor(cur); }
            case MOVE_TO_OTHER_INVENTORY -> (inv == top ? v.getBottomInventory() : top).addItem(cur);
            case COLLECT_TO_CURSOR -> {
                for (Inventory from : List.of(top, v.getBottomInventory()))
                    for (int i = 0; i < from.getSize() && cursor != null; i++)
                        if (cursor.isSimilar(from.getItem(i))) Inventory.moveInto(from.getItem(i), cursor);
            }
            default -> { }
        }
    }

    /** A drag puts one item of the cursor in each slot that takes it, unless the plug-in cancels it. */
    private void drag(InventoryView v, List<Integer> raws) {
        ItemStack cursor = v.getCursor();
        if (cursor == null) return;
        InventoryDragEvent e = new InventoryDragEvent(v, new LinkedHashSet<>(raws));
        pluginManager.callEvent(e);
        if (e.isCancelled()) return;
        Inventory top = v.getTopInventory();
        for (int raw : raws) {
            Inventory inv = raw < top.getSize() ? top : v.getBottomInventory();
            int slot = raw < top.getSize() ? raw : raw - top.getSize();
            ItemStack cur = inv.getItem(slot);
            // Each slot gets one item, as Minecraft's right-drag does; its left-drag, which shares
            // the cursor evenly, is not modelled.
            if (cursor.getAmount() <= 0 || cur != null && (!cur.isSimilar(cursor) || cur.getAmount() >= 64)) continue;
            if (cur == null) { cur = cursor.clone(); cur.setAmount(0); inv.setItem(slot, cur); }
            cur.setAmount(cur.getAmount() + 1);
            cursor.setAmount(cursor.getAmount() - 1);
        }
    }

    private void look(Player p) {
        InventoryView v = p.getOpenInventory();
        if (v != null) {
            print(p.getName() + " | window: " + v.getTitle() + " |" + contents(v.getTopInventory()));
            print(p.getName() + " | cursor: " + (v.getCursor() != null ? v.getCursor() : "empty"));
        }
        print(p.getName() + " | inventory:" + contents(p.getInventory()));
    }

    private static String contents(Inventory inv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < inv.getSize(); i++) if (inv.getItem(i) != null) b.append(' ').append(i).append('=').append(inv.getItem(i)).append(';');
        return b.toString();
    }

    /**
     * The console: java -jar server.jar PLUGIN.jar, from the folder that is to hold plugins/. Ticks
     * 20 times a second and runs the typed lines between ticks; stop, or the end of input, disables
     * the plug-in and exits.
     */
    public static void main(String[] args) throws Exception {
        Server s = new Server(Path.of(""));
        s.load(Path.of(args[0]));
        BlockingQueue<String> in = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = r.readLine()) != null; ) in.add(l);
            } catch (Exception e) { s.print("input: " + e); }
            in.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (s.running) {
            long next = System.nanoTime() + 50_000_000;
            try {
                for (String l; s.running && (l = in.poll()) != null; ) s.exec(l);
                s.tick();
            } catch (RuntimeException e) { s.print("error: " + e); }
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
        System.exit(0);
    }
}
