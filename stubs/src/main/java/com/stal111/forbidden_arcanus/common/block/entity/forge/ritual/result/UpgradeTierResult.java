// Stand-in for Forbidden & Arcanus's UpgradeTierResult: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result;

public class UpgradeTierResult {
}
