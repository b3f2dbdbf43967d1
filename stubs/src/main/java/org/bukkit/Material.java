package org.bukkit;

/** Stand-in for the Bukkit API: the plug-in's items and a few ordinary ones to trade. */
public enum Material {
    AIR, IRON_BARS, EMERALD_BLOCK, PLAYER_HEAD,
    DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, COBBLESTONE, OAK_LOG, BREAD
}
