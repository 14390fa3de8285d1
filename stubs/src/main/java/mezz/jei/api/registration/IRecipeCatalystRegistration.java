// Stand-in for JEI's IRecipeCatalystRegistration: only the members this mod calls.
package mezz.jei.api.registration;

public interface IRecipeCatalystRegistration {
}
