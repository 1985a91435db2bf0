package unnamed;

import android.app.Activity;

/** Stand-in for androidx's FragmentActivity, the type of the activity that hosts Flutter. */
public class ActivityBinding extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager();

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }
}
