// Stand-in: small replacement of the support library's action bar activity, written from the callers.
package android.support.v7.app;

/**
 * The older name of {@link AppCompatActivity}; it behaves the same.
 */
public class ActionBarActivity extends AppCompatActivity {
}
