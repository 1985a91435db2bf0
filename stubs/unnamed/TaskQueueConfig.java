package unnamed;

/** Stand-in for the Flutter engine's BinaryMessenger.TaskQueueOptions. */
public final class TaskQueueConfig {
    public TaskQueueConfig(int behaviour) {
    }
}
