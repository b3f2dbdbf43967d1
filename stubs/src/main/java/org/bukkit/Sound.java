package org.bukkit;

/** Stand-in for the Bukkit API: the sounds the plug-in plays. */
public enum Sound { BLOCK_NOTE_BLOCK_PLING, BLOCK_CHEST_OPEN, BLOCK_NOTE_BLOCK_BELL, UI_TOAST_CHALLENGE_COMPLETE }
