// Stand-in for the game's net.minecraft.ChatFormatting: the text styles the mod names.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, AQUA, GRAY, YELLOW, GOLD, BOLD
}
