// The host's player: no client, a Netty EmbeddedChannel as its connection; what the server sends it comes out of the channel and is printed.
package paper.host;

import io.netty.channel.embedded.EmbeddedChannel;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class HostPlayer extends HostEntity implements Player {
    private final HostServer server;
    private final String name;
    private final EmbeddedChannel channel = new EmbeddedChannel();
    private boolean op;
    private final HostPlayerInventory inventory = new HostPlayerInventory(this);

    protected HostPlayer(HostServer server, String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), new Location(server.getWorlds().get(0), 0.5, 64, 0.5), 0.6, 1.8);
        this.server = server;
        this.name = name;
    }

    public EmbeddedChannel channel() { return channel; }

    /** Sends a message to the client through the channel and prints what comes out at the client's end. */
    public void send(Object packet) {
        channel.writeOutbound(packet);
        for (Object out; (out = channel.readOutbound()) != null; ) server.print("[" + name + " <-] " + (out instanceof Component c ? HostServer.plain(c) : out));
    }

    @Override public String getName() { return name; }

    @Override public void sendMessage(String message) { sendMessage(Component.text(message)); }

    @Override public void sendMessage(Component message) { send(server.network() == null ? message : server.network().systemChat(message)); }

    /**
     * Only declared permission defaults and the op flag decide here; Bukkit also honours
     * permission attachments, which this stub does not keep.
     */
    @Override public boolean hasPermission(String permission) { return server.getPluginManager().permissionDefault(permission, op); }

    @Override public HostPlayerInventory getInventory() { return inventory; }

    @Override public void sendBlockChange(Location location, org.bukkit.block.data.BlockData data) { send("block change " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ() + " to " + data.getMaterial()); }

    /** The host has no client to resend to. */
    @Override public void updateInventory() {}

    /**
     * Always false in this stub, whereas Bukkit reports whether the player is currently flying.
     */
    @Override public boolean isFlying() { return false; }

    private volatile boolean sleepingIgnored;

    /** The host has no vanilla beds, so nobody sleeps in one. */
    @Override public boolean isSleeping() { return false; }

    @Override public int getSleepTicks() { return 0; }

    /**
     * Does nothing here, whereas Bukkit throws IllegalStateException when the player is not
     * sleeping, which in this stub is always the case.
     */
    @Override public void wakeup(boolean setSpawnLocation) {}

    @Override public boolean isSleepingIgnored() { return sleepingIgnored; }

    @Override public void setSleepingIgnored(boolean isSleeping) { sleepingIgnored = isSleeping; }

    private final java.util.Set<UUID> hiddenEntities = java.util.concurrent.ConcurrentHashMap.newKeySet();

    @Override public boolean canSee(org.bukkit.entity.Entity entity) { return !hiddenEntities.contains(entity.getUniqueId()); }

    @Override public void hideEntity(org.bukkit.plugin.Plugin plugin, org.bukkit.entity.Entity entity) { hiddenEntities.add(entity.getUniqueId()); }

    @Override public void showEntity(org.bukkit.plugin.Plugin plugin, org.bukkit.entity.Entity entity) { hiddenEntities.remove(entity.getUniqueId()); }

    @Override public boolean isOnline() { return server.getOnlinePlayers().contains(this); }

    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override public void sendActionBar(Component message) { send(Component.text("[action bar] ").append(message)); }

    @Override public <T> void spawnParticle(org.bukkit.Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force) {
        // Only the particle type, count and position are printed; the offsets, extra value, data
        // and force flag are ignored.
        send("particle " + particle + " x" + count + " at " + x + ", " + y + ", " + z);
    }

    /** Interaction range as in vanilla survival. */
    @Override public org.bukkit.attribute.AttributeInstance getAttribute(org.bukkit.attribute.Attribute attribute) { return () -> 4.5; }

    /** Steps along the view until a block that is not air; the face is the one the last step crossed. */
    @Override public org.bukkit.util.RayTraceResult rayTraceBlocks(double maxDistance, org.bukkit.FluidCollisionMode fluidCollisionMode) {
        Location eye = getEyeLocation();
        org.bukkit.util.Vector direction = eye.getDirection();
        int lastX = eye.getBlockX(), lastY = eye.getBlockY(), lastZ = eye.getBlockZ();
        // Sampling every 0.05 blocks and treating each solid block as a full cube only
        // approximates Bukkit's trace, which follows exact collision shapes, so the hit point can
        // lie up to one step inside the block.
        for (double distance = 0; distance <= maxDistance; distance += 0.05) {
            double x = eye.getX() + direction.getX() * distance, y = eye.getY() + direction.getY() * distance, z = eye.getZ() + direction.getZ() * distance;
            org.bukkit.block.Block block = eye.getWorld().getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            // Any mode other than NEVER also hits flowing water and lava here, while in Bukkit
            // SOURCE_ONLY stops only at source blocks.
            if (!block.getType().isAir() && (fluidCollisionMode != org.bukkit.FluidCollisionMode.NEVER || (block.getType() != org.bukkit.Material.WATER && block.getType() != org.bukkit.Material.LAVA))) {
                org.bukkit.block.BlockFace face = lastY > block.getY() ? org.bukkit.block.BlockFace.UP : lastY < block.getY() ? org.bukkit.block.BlockFace.DOWN
                    : lastX > block.getX() ? org.bukkit.block.BlockFace.EAST : lastX < block.getX() ? org.bukkit.block.BlockFace.WEST
                    : lastZ > block.getZ() ? org.bukkit.block.BlockFace.SOUTH : org.bukkit.block.BlockFace.NORTH;
                return new org.bukkit.util.RayTraceResult(new org.bukkit.util.Vector(x, y, z), block, face);
            }
            lastX = block.getX(); lastY = block.getY(); lastZ = block.getZ();
        }
        return null;
    }

    private volatile org.bukkit.GameMode gameMode = org.bukkit.GameMode.SURVIVAL;
    private volatile boolean sneaking;

    @Override public org.bukkit.GameMode getGameMode() { return gameMode; }

    /**
     * Sets the field directly without firing the PlayerGameModeChangeEvent that Bukkit fires.
     */
    public void setGameMode(org.bukkit.GameMode gameMode) { this.gameMode = gameMode; }

    private volatile int level;

    @Override public int getLevel() { return level; }

    @Override public void setLevel(int level) { this.level = level; }

    @Override public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    /**
     * The eye height stays at 1.62 even while sneaking, where the server lowers it.
     */
    @Override public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    @Override public boolean isOp() { return op; }

    @Override public void setOp(boolean op) { this.op = op; }

    private org.bukkit.inventory.InventoryView openInventory;
    private boolean resourcePack;

    /** Closes what is open, then opens the inventory unless an InventoryOpenEvent is cancelled. */
    @Override public org.bukkit.inventory.InventoryView openInventory(org.bukkit.inventory.Inventory inventory) {
        closeInventory();
        HostInventoryView view = new HostInventoryView(this, inventory);
        if (!new org.bukkit.event.inventory.InventoryOpenEvent(view).callEvent()) return null;
        openInventory = view;
        Component title = inventory instanceof HostInventory chest ? chest.title() : Component.text(inventory.getType().name());
        send("open inventory '" + HostServer.plain(title) + "' (" + inventory.getSize() + " slots)");
        return view;
    }

    /** The player's own view, open while nothing else is, as on a server: the 2x2 crafting grid and its result above the player's inventory. */
    private final HostInventoryView ownView = new HostInventoryView(this, new HostInventory(null, 5, Component.text("Crafting")) {
        @Override public org.bukkit.event.inventory.InventoryType getType() { return org.bukkit.event.inventory.InventoryType.CRAFTING; }
    });

    @Override public org.bukkit.inventory.InventoryView getOpenInventory() { return openInventory == null ? ownView : openInventory; }

    @Override public void closeInventory() {
        org.bukkit.inventory.InventoryView view = openInventory;
        if (view == null) return;
        openInventory = null;
        server.getPluginManager().callEvent(new org.bukkit.event.inventory.InventoryCloseEvent(view));
    }

    /** The host's client accepts every pack it is sent. */
    @Override public void sendResourcePacks(net.kyori.adventure.resource.ResourcePackRequest request) {
        for (net.kyori.adventure.resource.ResourcePackInfo pack : request.packs())
            send("resource pack " + pack.id() + " " + pack.uri() + " (hash " + pack.hash() + ")" + (request.required() ? ", required" : "")
                + ", prompt: " + (request.prompt() == null ? "" : HostServer.plain(request.prompt())));
        resourcePack = resourcePack || !request.packs().isEmpty();
        for (net.kyori.adventure.resource.ResourcePackInfo pack : request.packs())
            request.callback().packEventReceived(pack.id(), net.kyori.adventure.resource.ResourcePackStatus.SUCCESSFULLY_LOADED, this);
    }

    @Override public void removeResourcePacks(UUID id, UUID... others) {
        send("remove resource pack " + id);
        for (UUID other : others) send("remove resource pack " + other);
    }

    @Override public boolean hasResourcePack() { return resourcePack; }

    /**
     * A plug-in message, which a server sends on the player's connection to the proxy in front; here it is printed
     * straight away, not put into the channel, which the tests read from their own thread.
     */
    @Override public void sendPluginMessage(org.bukkit.plugin.Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) throw new IllegalArgumentException("Plugin " + source.getName() + " did not register the outgoing channel " + channel);
        server.print("[" + name + " <-] plugin message " + channel + " (" + message.length + " bytes)");
    }
}
