/*
 * Sends the help text to any sender, console included, with no permission check: a coloured
 * header, a player section and an operator section, each line read from the language file and
 * indented by two spaces. It returns true, so Bukkit never adds the command's usage text.
 */
package fr.jalletec.tradeplugin;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class HelpTradeCommandExecutor implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender s, Command cmd, String lbl, String[] a) {
        // En-tête coloré
        s.sendMessage(ChatColor.AQUA + "[EasyTrade] " + Lang.t("help-header"));

        // Section Joueur
        s.sendMessage(Lang.t("help-player-title"));
        s.sendMessage("  " + Lang.t("help-line-trade"));
        s.sendMessage("  " + Lang.t("help-line-accepttrade"));

        // Section Opérateur
        s.sendMessage(Lang.t("help-operator-title"));
        s.sendMessage("  " + Lang.t("help-line-updateconfirm"));
        s.sendMessage("  " + Lang.t("help-line-togglenotif"));
        s.sendMessage("  " + Lang.t("help-line-tradereload"));

        return true;
    }
}
