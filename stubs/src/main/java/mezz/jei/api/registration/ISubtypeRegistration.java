// Stand-in for JEI's ISubtypeRegistration: only the members this mod calls.
package mezz.jei.api.registration;

public interface ISubtypeRegistration {
}
