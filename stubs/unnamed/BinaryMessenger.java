package unnamed;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Flutter engine's BinaryMessenger (the Flutter host is not here). It also plays
 * the Dart side: send() calls a channel's handler as the app's Dart code would and records the
 * reply; listen() and cancel() drive an event channel.
 */
public final class BinaryMessenger {
    public final HashMap<String, MethodCallHandler> handlers = new HashMap<>();
    public final HashMap<String, TaskQueue> taskQueues = new HashMap<>();
    public final HashMap<String, StreamHandler> streamHandlers = new HashMap<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /**
     * The config is ignored and every queue shares one background thread, so calls on different
     * queued channels run one at a time, whereas the engine may serve separate queues in parallel.
     */
    public TaskQueue makeBackgroundTaskQueue(TaskQueueConfig config) {
        return new TaskQueue();
    }

    public void setMessageHandler(String channel, MethodCallHandler handler, TaskQueue taskQueue) {
        if (handler == null) {
            handlers.remove(channel);
            taskQueues.remove(channel);
        } else {
            handlers.put(channel, handler);
            taskQueues.put(channel, taskQueue);
        }
    }

    /** Dart side: calls a method; a channel with a task queue runs off the main thread. */
    public MethodResult send(String channel, String method, Object arguments) throws Exception {
        MethodResult result = new MethodResult();
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return result;
        }
        Runnable call = () -> handler.onMethodCall(new MethodCall(method, arguments), result);
        if (taskQueues.get(channel) != null) {
            background.submit(call).get();
        } else {
            call.run();
        }
        return result;
    }

    /** Dart side: starts listening to an event channel; the sink records what it receives. */
    public EventSinkImplementation listen(String channel, Object arguments) {
        EventSinkImplementation sink = new EventSinkImplementation();
        StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            sink.error("no_handler", null, null);
        } else {
            handler.onListen(arguments, sink);
        }
        return sink;
    }

    public void cancel(String channel, Object arguments) {
        StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }
}
