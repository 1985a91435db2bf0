package unnamed;

/** Stand-in for the Flutter embedding's ActivityPluginBinding. */
public interface ActivityPluginBinding {
}
