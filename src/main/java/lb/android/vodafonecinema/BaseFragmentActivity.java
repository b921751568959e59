package lb.android.vodafonecinema;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's screens.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
