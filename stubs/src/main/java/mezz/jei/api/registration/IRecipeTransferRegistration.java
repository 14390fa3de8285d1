// Stand-in for JEI's IRecipeTransferRegistration: only the members this mod calls.
package mezz.jei.api.registration;

public interface IRecipeTransferRegistration {
}
