// Stand-in for DataFixerUpper's JsonOps: only the members this mod calls.
package com.mojang.serialization;

public class JsonOps {
}
