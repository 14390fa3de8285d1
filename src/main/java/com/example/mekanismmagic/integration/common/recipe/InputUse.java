package com.example.mekanismmagic.integration.common.recipe;

/** How many items a recipe takes from one logical slot. */
public record InputUse(int slot, int count) {
}
