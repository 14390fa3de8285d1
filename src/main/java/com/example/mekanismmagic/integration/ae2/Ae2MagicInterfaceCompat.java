/*
 * Registers optional AE2 interface and network-access providers for magic mods, once per run under
 * a synchronized flag check. Forbidden Arcanus classes are used directly. Nature's Aura and Ars
 * Nouveau classes are reached by name through reflection, and any reflective or linkage failure
 * becomes an IllegalStateException.
 */
package com.example.mekanismmagic.integration.ae2;

import com.example.mekanismmagic.integration.ModCompatibility;

import net.neoforged.bus.api.IEventBus;

/** Optional AE2 interface providers for Forbidden Arcanus and Nature's Aura, and machine Source for Ars Nouveau. */
public final class Ae2MagicInterfaceCompat
{
	private static boolean registered;

	private Ae2MagicInterfaceCompat() {}

	public static synchronized void register(final IEventBus modBus)
	{
		if (registered)
		{
			return;
		}
		if (ModCompatibility.forbiddenArcanusLoaded())
		{
			Ae2EssenceInterfaceStorage.register(modBus);
			Ae2MachineResourceAccess.register(Ae2EssenceNetworkAccess.INSTANCE);
		}
		if (ModCompatibility.naturesAuraLoaded())
		{
			try
			{
				// Loaded by name so that classes linked to Nature's Aura are only touched when
				// that mod is present.
				final Class<?> storage = Class.forName(
					"com.example.mekanismmagic.integration.ae2.Ae2AuraInterfaceStorage");
				storage.getMethod("register", IEventBus.class).invoke(null, modBus);
				final Object provider = Class.forName(
					"com.example.mekanismmagic.integration.ae2.Ae2NatureAuraNetworkAccess")
					.getField("INSTANCE").get(null);
				Ae2MachineResourceAccess.register(
					(Ae2MachineResourceAccess.ResourceExtension) provider);
				Class.forName("com.example.mekanismmagic.integration.ae2.Ae2AuraBottlingProvider")
					.getMethod("register").invoke(null);
			} catch (final ReflectiveOperationException | LinkageError failure)
			{
				throw new IllegalStateException(
					"Unable to register AE Aura interface capabilities", failure);
			}
		}
		if (ModCompatibility.arsNouveauLoaded())
		{
			// Loaded by name so the Source access is only linked when Ars Nouveau is present.
			try
			{
				Ae2MachineResourceAccess.register((Ae2MachineResourceAccess.ResourceExtension) Class.forName(
					"com.example.mekanismmagic.integration.ae2.Ae2SourceNetworkAccess")
					.getField("INSTANCE").get(null));
			} catch (final ReflectiveOperationException | LinkageError failure)
			{
				throw new IllegalStateException("Unable to register AE Source access", failure);
			}
		}
		// Set only after every branch finishes, so a thrown failure leaves it false and a later
		// call reruns all branches, including ones that already succeeded.
		registered = true;
	}
}
