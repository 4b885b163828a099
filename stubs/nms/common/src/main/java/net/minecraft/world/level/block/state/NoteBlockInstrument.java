// Stand-in for the server's NoteBlockInstrument: the sound a note block plays.
package net.minecraft.world.level.block.state;

public enum NoteBlockInstrument {
    HARP, BASEDRUM, SNARE, HAT, BASS, FLUTE, BELL, GUITAR, CHIME, XYLOPHONE, IRON_XYLOPHONE, COW_BELL, DIDGERIDOO, BIT, BANJO, PLING;

    @Override public String toString() { return name().toLowerCase(); }
}
