// Stand-in for DataFixerUpper's RecordCodecBuilder: only the members this mod calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
