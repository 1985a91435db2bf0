package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Flutter embedding's FlutterFragmentActivity. It initializes the loader
 * with the intent's shell arguments, creates the fragment and the engine, calls
 * configureFlutterEngine, attaches the plugins added to the engine, and tells a
 * FlutterUiDisplayListener activity once the first frame is shown.
 */
public class FlutterFragmentActivity extends ActivityBinding {
    public FlutterFragment flutterFragment;
    public FlutterEngine engine;
    private FlutterPluginBinding pluginBinding;
    private boolean firstFrameShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterLoader loader = FlutterInjector.instance().flutterLoader;
        if (!loader.initialized) {
            loader.startInitialization(getApplicationContext());
            loader.ensureInitializationComplete(getApplicationContext(), FlutterShellArgs.fromIntent(getIntent()).args.toArray(new String[0]));
        }
        flutterFragment = new FlutterFragment();
        getSupportFragmentManager().fragments.put("flutter_fragment", flutterFragment);
        // The Flutter view.
        setContentView(new View(this));
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
        pluginBinding = new FlutterPluginBinding(getApplicationContext(), engine.dartExecutor.binaryMessenger);
        for (FlutterPlugin plugin : engine.plugins) {
            plugin.onAttachedToEngine(pluginBinding);
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(new FlutterEngineActivityPluginBinding(this));
            }
        }
    }

    /**
     * This empty default adds no plugins, unlike Flutter's, which registers the generated plugins,
     * so here a subclass must add them itself.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume stands in for the first frame, and onFlutterUiNoLongerDisplayed is
        // never called; Flutter reports a frame only once it is drawn.
        if (!firstFrameShown && this instanceof FlutterUiDisplayListener) {
            firstFrameShown = true;
            new Handler(Looper.getMainLooper()).post(((FlutterUiDisplayListener) this)::onFlutterUiDisplayed);
        }
    }

    @Override
    public void onDestroy() {
        for (FlutterPlugin plugin : engine.plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        super.onDestroy();
    }
}
