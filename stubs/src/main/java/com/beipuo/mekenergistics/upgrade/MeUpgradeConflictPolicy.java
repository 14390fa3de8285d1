// Stand-in for MekEnergistics's MeUpgradeConflictPolicy: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

import java.util.Map;

/** Decides whether an upgrade may be added: one of each type per machine. */
public class MeUpgradeConflictPolicy {
    public static final int MAX_PER_TYPE = 1;

    public static Result check(Map<MeUpgradeType, Integer> installed, MeUpgradeType type, int amount) {
        return amount > 0 && installed.getOrDefault(type, 0) + amount <= MAX_PER_TYPE ? Result.allowed() : Result.full();
    }

    public record Result(boolean accepted, String reason) {
        public static Result allowed() {
            return new Result(true, "");
        }

        public static Result unsupported() {
            return new Result(false, "unsupported");
        }

        public static Result full() {
            return new Result(false, "full");
        }
    }
}
