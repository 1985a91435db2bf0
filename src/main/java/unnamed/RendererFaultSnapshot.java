/*
 * Immutable; watchers and timeout tasks compare it by identity with pendingSnapshot, so each
 * resume needs a fresh instance.
 */
package unnamed;

/**
 * One observed resume: its generation and when it started.
 */
public final class RendererFaultSnapshot {
    public final long generation;
    public final long startedAt;

    public RendererFaultSnapshot(long generation, long startedAt) {
        this.generation = generation;
        this.startedAt = startedAt;
    }
}
