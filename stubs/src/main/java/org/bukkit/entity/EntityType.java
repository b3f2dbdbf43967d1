package org.bukkit.entity;

/** Stand-in for the Bukkit API. */
public enum EntityType { FIREWORK_ROCKET }
