/*
 * Prints a fixed help listing to any sender, console included. It shows a header, then player
 * commands and operator commands, each line indented by two spaces under its section title; all
 * text comes from Lang keys.
 */
package fr.jalletec.tradeplugin.commands;

import fr.jalletec.tradeplugin.util.Lang;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class HelpTradeCommandExecutor implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
        // En‑tête principal
        sender.sendMessage(ChatColor.AQUA + Lang.t("help-header"));

        // Section joueurs
        sender.sendMessage(Lang.t("help-player-title"));
        sender.sendMessage("  " + Lang.t("help-line-trade"));
        sender.sendMessage("  " + Lang.t("help-line-trade-direct"));
        sender.sendMessage("  " + Lang.t("help-line-accepttrade"));
        sender.sendMessage("  " + Lang.t("help-line-declinetrade"));
        sender.sendMessage("  " + Lang.t("help-line-canceltrade"));
        sender.sendMessage("  " + Lang.t("help-line-tradeinfo"));

        // Section opérateurs
        sender.sendMessage(Lang.t("help-operator-title"));
        // Operator entries are listed for every sender, because this command checks no
        // permissions.
        sender.sendMessage("  " + Lang.t("help-line-updateconfirm"));
        sender.sendMessage("  " + Lang.t("help-line-togglenotif"));
        sender.sendMessage("  " + Lang.t("help-line-tradereload"));

        return true;
    }
}
