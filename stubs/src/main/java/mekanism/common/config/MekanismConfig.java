// Stand-in for Mekanism's MekanismConfig: only the members this mod calls.
package mekanism.common.config;

import java.util.function.Supplier;

import mekanism.common.util.MekanismUtils;

public class MekanismConfig {
    public static final General general = new General();

    /**
     * A fixed value here, where Mekanism reads it from its config.
     */
    public static final class General {
        /** The same multiplier the upgrade maths uses. */
        public final Supplier<Double> maxUpgradeMultiplier = () -> MekanismUtils.UPGRADE_MULTIPLIER;
    }
}
