// Example host: a plain stand-in for the NeoForge loader and the game. It does the loader's part and
// no more: it builds the mod bus with the real event bus library, loads the mod, posts the events the
// mod listens for and runs a game-server stand-in. Tests and tries call start() and then use the mod.
package host;

import com.example.mekanismmagic.MekanismMagic;

import java.util.List;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

public final class ExampleHost {
    /** The mods this host "installs" beside the mod itself. */
    public static final List<String> INSTALLED = List.of("minecraft", "neoforge", "mekanism", "naturesaura",
            "forbidden_arcanus", "ars_nouveau", "ae2", "mekenergistics", "mekextras", "jade", "jei", "occultism");

    private static ExampleHost instance;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final MekanismMagic mod;

    private ExampleHost() {
        for (String id : INSTALLED) {
            ModList.get().add(new ModContainer(id, "1.21.1"));
        }
        ModContainer container = new ModContainer(MekanismMagic.MODID, "1.0.0");
        ModList.get().add(container);
        mod = new MekanismMagic(modBus, container);
    }

    /** Loads the mod once per process, as the game does, and returns the running host. */
    public static synchronized ExampleHost start() {
        if (instance == null) {
            instance = new ExampleHost();
        }
        return instance;
    }

    public static void main(String[] args) {
        start();
        System.out.println("mekanism_magic loaded; integration modules: " + MekanismMagic.MODULES.size());
    }
}
