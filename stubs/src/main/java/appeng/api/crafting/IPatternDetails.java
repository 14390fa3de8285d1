// Stand-in for AE2's IPatternDetails: only the members this mod calls.
package appeng.api.crafting;

public interface IPatternDetails {
    public interface IInput {
    }
}
