// Stand-in for Paper's GlobalConfiguration: the server-wide Paper settings the plug-in reads.
package io.papermc.paper.configuration;

public class GlobalConfiguration {
    private static final GlobalConfiguration INSTANCE = new GlobalConfiguration();

    public final BlockUpdates blockUpdates = new BlockUpdates();

    public static GlobalConfiguration get() { return INSTANCE; }

    public static class BlockUpdates {
        public boolean disableNoteblockUpdates;
        public boolean disableTripwireUpdates;
        public boolean disableChorusPlantUpdates;
    }
}
