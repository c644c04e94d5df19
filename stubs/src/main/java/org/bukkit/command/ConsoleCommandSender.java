// Stand-in for Bukkit's console: has every permission; prints what it is told and keeps it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final Server server;
    private final List<String> messages = new ArrayList<>();

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    @Override
    public void sendMessage(String[] lines) {
        for (String line : lines) {
            sendMessage(line);
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    /**
     * Does nothing; Bukkit's console throws UnsupportedOperationException when its operator status
     * is changed.
     */
    @Override
    public void setOp(boolean op) {
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }
}
