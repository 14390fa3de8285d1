// Stand-in for Forbidden & Arcanus's ResidueType: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.clibano.residue;

public class ResidueType {
    public static class CombineInfo {
    }
}
