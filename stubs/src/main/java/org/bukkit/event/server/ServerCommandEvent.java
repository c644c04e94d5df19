// Stand-in for Bukkit's ServerCommandEvent: a console command line (no slash).
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.CancellableEvent;

public class ServerCommandEvent extends CancellableEvent {
    private final CommandSender sender;
    private String command;

    public ServerCommandEvent(CommandSender sender, String command) {
        this.sender = sender;
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
