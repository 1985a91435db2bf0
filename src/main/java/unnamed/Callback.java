package unnamed;

/**
 * Marker type for callbacks.
 */
public interface Callback {
}
