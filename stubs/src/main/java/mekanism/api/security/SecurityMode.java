// Stand-in for Mekanism's SecurityMode: who may use a machine besides its owner.
package mekanism.api.security;

/**
 * Lacks Mekanism's third mode, TRUSTED.
 */
public enum SecurityMode {
    /** Everyone; a new machine starts so. */
    PUBLIC,
    /** Only the owner. */
    PRIVATE
}
