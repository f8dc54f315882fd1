package com.privovel.integration.listeners;

import com.privovel.integration.PrivoVel;
import com.privovel.integration.util.ChatFormat;
import com.privovel.integration.util.Messages;
import com.privovel.integration.util.SoundCompatibility;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PlayerJoinEvent implements Listener {

	@EventHandler
	public void onJoin(org.bukkit.event.player.PlayerJoinEvent event) {
		// Both checks run at join time, so a player who votes during the delay still gets the
		// reminder.
		if(!PrivoVel.instance.getConfig().getBoolean("joinReminder"))
			return;
		// hasVoted answers only off the main thread, so the check runs in an async task, which
		// then schedules the reminder.
		Bukkit.getScheduler().runTaskAsynchronously(PrivoVel.instance, () -> {
			if(PrivoVel.api.hasVoted(event.getPlayer()))
				return;
			// Delay is 30 ticks, about 1.5 seconds at 20 ticks per second, and runs on the main thread
			// so sound and chat calls are made from the server thread.
			Bukkit.getScheduler().scheduleSyncDelayedTask(PrivoVel.instance, () -> {
				event.getPlayer().playSound(event.getPlayer().getLocation(), SoundCompatibility.NOTE_PLING.bukkitSound(), 100, 100);
				ChatFormat.sendMessage(Messages.REMINDER.toString(), event.getPlayer());
			}, 30);
		});
	}
	
}
