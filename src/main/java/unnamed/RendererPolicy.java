/*
 * Static, so it lasts as long as the process; tests reset it to null to mimic a fresh one.
 */
package unnamed;

/**
 * The renderer decision, made once per process: TRUE when the Skia fallback was requested, FALSE
 * otherwise, null before MainActivity decides.
 */
public final class RendererPolicy {
    public static Boolean skiaFallback;
}
