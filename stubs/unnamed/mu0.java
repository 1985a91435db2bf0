package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Flutter embedding's FlutterFragmentActivity (a: its FlutterFragment). It
 * initializes the loader with the intent's shell arguments, creates the fragment and the engine,
 * calls e(engine), attaches the plugins added to the engine, and tells a tv0 activity c() once
 * the first frame is shown.
 */
public class mu0 extends ActivityBinding {
    public lu0 a;
    public wt0 engine;
    private FlutterPluginBinding pluginBinding;
    private boolean firstFrameShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tu0 loader = k9.E().a;
        if (!loader.b) {
            loader.e(getApplicationContext());
            loader.a(getApplicationContext(), px0.r(getIntent()).b.toArray(new String[0]));
        }
        a = new lu0();
        getSupportFragmentManager().fragments.put("flutter_fragment", a);
        // The Flutter view.
        setContentView(new View(this));
        engine = new wt0();
        e(engine);
        pluginBinding = new FlutterPluginBinding(getApplicationContext(), engine.c.e);
        for (FlutterPlugin plugin : engine.plugins) {
            plugin.onAttachedToEngine(pluginBinding);
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(new FlutterEngineActivityPluginBinding(this));
            }
        }
    }

    public void e(wt0 flutterEngine) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstFrameShown && this instanceof tv0) {
            firstFrameShown = true;
            new Handler(Looper.getMainLooper()).post(((tv0) this)::c);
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
