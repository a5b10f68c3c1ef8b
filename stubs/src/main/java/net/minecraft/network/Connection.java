// Stand-in for Minecraft's Connection: the network link a packet came over; the stand-in has none.
package net.minecraft.network;

public class Connection {
}
