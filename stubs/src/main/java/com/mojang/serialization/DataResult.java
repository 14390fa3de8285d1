// Stand-in for DataFixerUpper's DataResult: only the members this mod calls.
package com.mojang.serialization;

public class DataResult {
}
