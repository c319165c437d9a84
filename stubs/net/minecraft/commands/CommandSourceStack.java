// Stand-in for the game's net.minecraft.commands.CommandSourceStack: the player running a command,
// whose chat shows the messages.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final Consumer<Component> chat;

    public CommandSourceStack(Consumer<Component> chat) { this.chat = chat; }

    /** Shows a success message to the player. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        chat.accept(message.get());
    }
}
