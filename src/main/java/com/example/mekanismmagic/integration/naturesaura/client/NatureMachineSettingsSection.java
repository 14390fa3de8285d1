/*
 * Adds a "work" section to the shared machine settings panel for Nature's Aura machines. The
 * section holds one button whose label, tooltip and enabled state are worked out again on every
 * tick. register first fills the altar table and then registers the single instance. supports and
 * build then pick the button by tile type: aura generators cycle aura mode, field interfaces cycle
 * field mode, animal spawners step their target, and registered altar classes step their recipe. A
 * click only sends the button id to the server; the new label appears when a later tick reads the
 * changed tile state.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.MachineSettingsSections;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerProcessorContainer;
import com.example.mekanismmagic.integration.naturesaura.AuraFieldInterfaceBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.AuraFieldInterfaceContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraGeneratorBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import mekanism.client.gui.element.button.MekanismButton;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class NatureMachineSettingsSection implements MachineSettingsSections.Section {
    private static final NatureMachineSettingsSection INSTANCE=new NatureMachineSettingsSection();
    /**
     * Keys are exact runtime classes, because supports and build look tiles up with getClass(); a
     * subclass of a registered altar finds no entry. A LinkedHashMap keeps the order in which
     * entries were registered.
     */
    private static final Map<Class<?>,AltarControl>ALTARS=new LinkedHashMap<>();
    private NatureMachineSettingsSection() {}
    /**
     * Because registerAltar uses putIfAbsent, calling register again keeps the first entry for
     * each class. type.cast turns the typed accessors into untyped ones so that one record type
     * can hold every altar. The cast cannot fail, because the lookup is by exact class.
     */
    public static void register(){registerAltar(NatureAltarProcessorBlockEntity.class,NatureAltarProcessorBlockEntity::getMatchingRecipeCount,NatureAltarProcessorBlockEntity::getSelectedRecipeOutput,NatureAltarProcessorContainer.SELECT_NEXT_RECIPE);registerAltar(NatureAltarFactoryBlockEntity.class,NatureAltarFactoryBlockEntity::getMatchingRecipeCount,NatureAltarFactoryBlockEntity::getSelectedRecipeOutput,NatureAltarFactoryContainer.SELECT_NEXT_RECIPE);MachineSettingsSections.register(INSTANCE);}    public static <T extends TileEntityMekanism>void registerAltar(Class<T>type,ToIntFunction<T>matches,Function<T,ItemStack>output,int buttonId){ALTARS.putIfAbsent(type,new AltarControl(tile->matches.applyAsInt(type.cast(tile)),tile->output.apply(type.cast(tile)),buttonId));}
    @Override public String id(){return "work";}@Override public Component title(){return Component.translatable("gui.mekanism_magic.settings.work");}
    /**
     * The null check matters only for the map lookup, since instanceof is already false for null.
     */
    @Override public boolean supports(TileEntityMekanism tile){return tile instanceof NatureAuraGeneratorBlockEntity||tile instanceof AuraFieldInterfaceBlockEntity||tile instanceof AnimalSpawnerProcessorBlockEntity||tile!=null&&ALTARS.containsKey(tile.getClass());}
    /**
     * Every section is 22 pixels tall, and the button takes at most 14 of those pixels, starting 2
     * pixels down.
     */
    @Override public int preferredHeight(TileEntityMekanism tile){return 22;}
    /**
     * Branches are tried in order, and altars come last through the class map; build returns
     * without adding anything if no branch matches. The field interface button is always enabled.
     * The animal spawner and altar buttons are enabled only when more than one recipe matches. The
     * aura generator button follows canCycleAuraTypeMode, and its explanation switches between the
     * cycle text and the locked text. Each supplier reads the tile when it is called, so the text
     * stays current on every tick.
     */
    @Override public void build(MachineSettingsSections.Context context){TileEntityMekanism tile=context.tile();if(tile instanceof NatureAuraGeneratorBlockEntity generator){context.add(new ControlButton(context,NatureAuraGeneratorBlockEntity.CYCLE_AURA_TYPE_BUTTON_ID,generator::canCycleAuraTypeMode,()->Component.translatable("gui.mekanism_magic.aura_mode.title").copy().append(": ").append(auraTypeLabel(generator.getSelectedAuraTypeMode())),()->Component.translatable(generator.canCycleAuraTypeMode() ?"gui.mekanism_magic.aura_mode.cycle":"gui.mekanism_magic.aura_mode.locked")));}else if(tile instanceof AuraFieldInterfaceBlockEntity field){context.add(new ControlButton(context,AuraFieldInterfaceContainer.CYCLE_MODE_BUTTON,()->true,()->Component.translatable("gui.mekanism_magic.aura_mode",Component.translatable(field.getFieldMode().translationKey())),()->Component.translatable("gui.mekanism_magic.aura_mode",Component.translatable(field.getFieldMode().translationKey()))));}else if(tile instanceof AnimalSpawnerProcessorBlockEntity animal){context.add(new ControlButton(context,AnimalSpawnerProcessorContainer.SELECT_NEXT_RECIPE,()->animal.getMatchingRecipeCount()>1,()->Component.translatable("gui.mekanism_magic.animal_spawner.target",targetName(animal)),()->Component.translatable("gui.mekanism_magic.animal_spawner.select")));}else{AltarControl altar=ALTARS.get(tile.getClass());if(altar==null)return;Supplier<Component>result=()->recipeName(altar.output().apply(tile));context.add(new ControlButton(context,altar.buttonId(),()->altar.matches().applyAsInt(tile)>1,()->Component.translatable("gui.mekanism_magic.settings.recipe",result.get()),()->Component.translatable("tooltip.mekanism_magic.nature_altar.choose_recipe",result.get())));}}
    /**
     * Mode 1 maps to overworld, 2 to nether and 3 to end. Any other value, including 0 or a
     * negative number, gives auto.
     */
    public static Component auraTypeLabel(int mode){return Component.translatable("gui.mekanism_magic.aura_mode."+switch(mode){case 1->"overworld";case 2->"nether";case 3->"end";default->"auto";});}
    /**
     * A null id shows the "none" label. An id that is missing from the entity registry falls back
     * to its raw text, so "examplemod:ghost" is shown exactly as written.
     */
    public static Component targetName(AnimalSpawnerProcessorBlockEntity tile){ResourceLocation id=tile.getSelectedEntityId();return id==null?Component.translatable("gui.mekanism_magic.panel.none"):BuiltInRegistries.ENTITY_TYPE.getOptional(id).map(type->type.getDescription()).orElseGet(()->Component.literal(id.toString()));}
    /**
     * A null stack and an empty stack both give the "no recipe" label.
     */
    public static Component recipeName(ItemStack output){return output==null||output.isEmpty()?Component.translatable("gui.mekanism_magic.nature_altar.no_recipe"):output.getHoverName();}
    private record AltarControl(ToIntFunction<TileEntityMekanism>matches,Function<TileEntityMekanism,ItemStack>output,int buttonId){}
    /**
     * A button whose state is pulled from suppliers instead of being pushed in by the screen.
     */
    private static final class ControlButton extends MekanismButton {
        /**
         * previousLabel and previousTooltip hold the last components that were applied, so
         * setMessage and setTooltip run only when the text changes. Both start as null, so the
         * first refresh always sets them.
         */
        private final int actionId;private final BooleanSupplier allowed;private final Supplier<Component>label;private final Supplier<Component>explanation;private Component previousLabel;private Component previousTooltip;
        /**
         * The height is the section height minus 2, held between 1 and 14; for example, 22 gives
         * 14 and 10 gives 8. The click handler checks allowed again and does nothing while there
         * is no client game mode. Otherwise it sends the menu's containerId and actionId as an
         * inventory button click. refresh runs last because it reads the fields assigned just
         * above it.
         */
        private ControlButton(MachineSettingsSections.Context context,int actionId,BooleanSupplier allowed,Supplier<Component>label,Supplier<Component>explanation){super(context.gui(),context.x(),context.y()+2,context.width(),Math.min(14,Math.max(1,context.height()-2)),Component.empty(),(element,mouseX,mouseY)->{if(!allowed.getAsBoolean()||Minecraft.getInstance().gameMode==null)return false;Minecraft.getInstance().gameMode.handleInventoryButtonClick(context.gui().getMenu().containerId,actionId);return true;},null);this.actionId=actionId;this.allowed=allowed;this.label=label;this.explanation=explanation;refresh();}
        /**
         * The tooltip is the label, then a newline, then the explanation. tick calls refresh, so a
         * change in tile state reaches the button within one tick. isMouseOver checks only
         * visibility and bounds, not active, so a disabled button still reports hover and can show
         * why it is locked.
         */
        private void refresh(){active=allowed.getAsBoolean();Component nextLabel=label.get();Component nextTooltip=nextLabel.copy().append("\n").append(explanation.get());if(!nextLabel.equals(previousLabel))setMessage(nextLabel);if(!nextTooltip.equals(previousTooltip))setTooltip(Tooltip.create(nextTooltip));previousLabel=nextLabel;previousTooltip=nextTooltip;}@Override public void tick(){super.tick();refresh();}@Override public boolean isMouseOver(double mouseX,double mouseY){return visible&&mouseX>=getX()&&mouseX<getRight()&&mouseY>=getY()&&mouseY<getBottom();}}
}
