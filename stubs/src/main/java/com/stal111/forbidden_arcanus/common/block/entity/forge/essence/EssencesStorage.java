// Stand-in for Forbidden & Arcanus's EssencesStorage: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.forge.essence;

public class EssencesStorage {
}
