// Stand-in for NeoForge's ICondition: a condition a data file is loaded under.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may ask about the data being loaded (the stand-in offers nothing). */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
