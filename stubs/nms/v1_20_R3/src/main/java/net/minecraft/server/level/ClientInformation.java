// Stand-in for the server's ClientInformation: a client's settings (language, view distance...).
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation a() { return new ClientInformation("en_us", 2); }
}
