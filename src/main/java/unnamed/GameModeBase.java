/*
 * Marker interface adding nothing to GameMode.
 */
package unnamed;

public interface GameModeBase extends GameMode
{
}
