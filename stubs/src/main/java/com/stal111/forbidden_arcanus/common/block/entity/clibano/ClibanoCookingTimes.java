// Stand-in for Forbidden & Arcanus's ClibanoCookingTimes: only the members this mod calls.
package com.stal111.forbidden_arcanus.common.block.entity.clibano;

public class ClibanoCookingTimes {
}
