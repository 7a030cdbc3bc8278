/*
 * Stand-in for Minecraft's ClientInformation: the settings a client reports, here its language.
 */
package net.minecraft.server.level;

/** A client's reported settings. */
public record ClientInformation(String language) {
}
