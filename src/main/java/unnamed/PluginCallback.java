/*
 * Declares no members of its own; it only extends Callback.
 */
package unnamed;

public interface PluginCallback extends Callback {
}
