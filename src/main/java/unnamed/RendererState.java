/*
 * Volatile, because the executor's timeout task reads generation and sets suppressed while the
 * main thread updates them.
 */
package unnamed;

/**
 * Per-process fault-watch state: the resume generation, whether this resume is observed, and
 * whether the renderer has proved itself, so no more observation is needed.
 */
public final class RendererState {
    public volatile long generation;
    public volatile boolean observing;
    public volatile boolean suppressed;
}
