package es.melvono.lorlavan.mPOS.movil.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that carry their own toolbar as action bar (setSupportActionBar); their
 * theme has no window action bar.
 */
public abstract class BaseActionBarActivity extends AppCompatActivity {
}
