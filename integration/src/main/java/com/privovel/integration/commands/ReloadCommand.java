package com.privovel.integration.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /mcvreload: the same reload as /vote reload, with the same permission.
 */
public class ReloadCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        return new VoteCommand().onCommand(sender, cmd, label, new String[] {"reload"});
    }
}
