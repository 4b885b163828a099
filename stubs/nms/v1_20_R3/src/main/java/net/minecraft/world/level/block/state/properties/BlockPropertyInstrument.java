// Stand-in for the server's BlockPropertyInstrument (Mojang: NoteBlockInstrument): the sound a note block plays; c() is its name.
package net.minecraft.world.level.block.state.properties;

public enum BlockPropertyInstrument {
    a("harp"), b("basedrum"), c("snare"), d("hat"), e("bass"), f("flute"), g("bell"), h("guitar"), i("chime"), j("xylophone"), k("iron_xylophone"), l("cow_bell"), m("didgeridoo"), n("bit"), o("banjo"), p("pling");

    private final String name;

    BlockPropertyInstrument(String name) { this.name = name; }

    public String c() { return name; }
}
