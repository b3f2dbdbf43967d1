package org.bukkit;

/** Stand-in for the Bukkit API: the colours the plug-in names. */
public enum Color { AQUA, FUCHSIA, LIME, WHITE }
