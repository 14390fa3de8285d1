// Stand-in for Mekanism Extras's ExtraFactoryTier: only the members this mod calls.
package com.jerry.mekextras.common.tier;

public class ExtraFactoryTier {
}
