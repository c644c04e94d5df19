// Stand-in for Bukkit's CommandSender: who typed a command (a player or the console); keeps what it is told.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(String[] messages);

    String getName();

    boolean hasPermission(String permission);

    void setOp(boolean op);

    Server getServer();

    /** Host: every message sent to this sender, in order. */
    List<String> getMessages();
}
