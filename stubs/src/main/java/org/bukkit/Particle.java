package org.bukkit;

/** Stand-in for the Bukkit API. */
public enum Particle { FIREWORK }
