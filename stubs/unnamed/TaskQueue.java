package unnamed;

/** Stand-in for the Flutter engine's BinaryMessenger.TaskQueue: marks a channel that runs off the main thread. */
public final class TaskQueue {
}
