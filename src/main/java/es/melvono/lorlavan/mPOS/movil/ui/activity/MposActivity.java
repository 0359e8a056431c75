package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.DrawerAdapter;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.callback.OnRecyclerAdapterPositionClicked;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyEnviromentDialog;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.ChangePasswordFragment;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.ConfigurationFragment;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.TotalsFragment;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.TransactionListFragment;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.VentaDirectaFragment;
import es.melvono.lorlavan.mPOS.movil.utils.FragmentManagerMpos;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.melvono.lorlavan.mPOS.movil.utils.ViewPagerChangeFragment;

/**
 * Main screen: the login form in the navigation drawer, four pages (sale keypad, transactions,
 * totals, configuration) and, above them, the sub-screens container frameChange with its own back
 * stack.
 */
public class MposActivity extends BaseActionBarActivity implements OnRecyclerAdapterPositionClicked {

    public static final String PAYMENT_REQUEST = "es.lorlavan.paysys.mPOSLorlavan_PAYMENT_REQUEST";

    private static final int PAGE_VENTA_DIRECTA = 0;
    private static final int PAGE_TRANSACTIONS = 1;

    private MyApp app = null;
    private DrawerLayout drawer = null;
    private DrawerAdapter drawerAdapter = null;
    private Toolbar toolbar = null;
    private ViewPager pager = null;
    private FragmentPagerAdapter pagerAdapter = null;
    private final Fragment[] pages = new Fragment[4];
    private int navigationIcon = R.mipmap.ic_drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplicationContext();

        setContentView(R.layout.activity_mpos);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setNavigationIcon(R.mipmap.ic_drawer);
        // The drawer icon opens the login drawer; the back icon of a sub-screen closes it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationIcon == R.mipmap.ic_volver_b) {
                    onBackPressed();
                } else {
                    openDrawer();
                }
            }
        });

        initDrawerView();
        initPages();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back on the pages: drawer icon and the page's own title again.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setNavigationIcon(R.mipmap.ic_drawer);
                    pageBecameVisible(pager.getCurrentItem());
                }
            }
        });

        // Nothing else picks the environment: until one is stored, the dialog is shown on start.
        if (new PreferencesMpos(this).getEnviroment() < 0) {
            new MyEnviromentDialog(this).show();
        }
        // On a start with auto-login on and no session yet, the saved terminals log in again (the
        // drawer's form stays locked while auto-login is on).
        if (new PreferencesMpos(this).isAutologinActivated() && app.getLoginResponse() == null) {
            drawerAdapter.autoLogin();
        }
    }

    private void initDrawerView() {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        drawerAdapter = new DrawerAdapter(this, this, this);
        mRecyclerView.setAdapter(drawerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerAdapter.setUserFocusOnMenuOpen();
            }
        });
        // The login form is bound on the first layout; the welcome text needs it.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                drawerAdapter.setMerchantName();
            }
        });
    }

    private void initPages() {
        final String[] titles = getResources().getStringArray(R.array.main_pages);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case PAGE_VENTA_DIRECTA:
                        return VentaDirectaFragment.newInstance();
                    case PAGE_TRANSACTIONS:
                        return new TransactionListFragment();
                    case 2:
                        return TotalsFragment.newInstance();
                    default:
                        return ConfigurationFragment.newInstance();
                }
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Also returns the instance the fragment manager restored, so pages[] always
                // holds the fragments on screen.
                pages[position] = (Fragment) super.instantiateItem(container, position);
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageBecameVisible(position);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        pager.post(new Runnable() {
            @Override
            public void run() {
                pageBecameVisible(pager.getCurrentItem());
            }
        });
    }

    private void pageBecameVisible(int position) {
        Fragment page = pages[position];
        if (page instanceof ViewPagerChangeFragment && page.isAdded()) {
            ((ViewPagerChangeFragment) page).fragmentBecameVisible();
        }
    }

    /**
     * The fragment the user is looking at: the sub-screen if one is open, else the current page.
     */
    private Fragment getVisibleFragment() {
        Fragment subScreen = getSupportFragmentManager().findFragmentById(R.id.frameChange);
        return subScreen != null && subScreen.isAdded() ? subScreen : pages[pager.getCurrentItem()];
    }

    public void setNavigationIcon(int mipmapRes) {
        navigationIcon = mipmapRes;
        toolbar.setNavigationIcon(mipmapRes);
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Shows the sale keypad again and refreshes it (profile flags may have changed). Login tasks
     * call this from their own threads.
     */
    public void changeToVentaDirectaFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pager.getCurrentItem() == PAGE_VENTA_DIRECTA) {
                    pageBecameVisible(PAGE_VENTA_DIRECTA);
                } else {
                    pager.setCurrentItem(PAGE_VENTA_DIRECTA);
                }
            }
        });
    }

    public void changeToChangePassFragment() {
        drawer.closeDrawers();
        FragmentManagerMpos.addFragment(getSupportFragmentManager(),
                ChangePasswordFragment.newInstance(new PreferencesMpos(this).getUserName(), false),
                R.id.frameChange, true, R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Runs the transaction search again, after an operation changed a listed transaction.
     */
    public void updateTransactionListFragment() {
        pageBecameVisible(PAGE_TRANSACTIONS);
    }

    /**
     * Card payment asked for by another app (same contract as PetitionsDispacherActivity).
     */
    public void payApp2App(int amount, String invoice) {
        if (app.getTerminalTPVPC() != null && app.getNumSerialPinPad() != null) {
            new PreferencesMpos(this).setApp2AppOperation(true);
            Intent intent = new Intent(this, PayingActivity.class);
            intent.setAction(PAYMENT_REQUEST);
            intent.putExtra(PayingActivity.AMOUNT, amount);
            intent.putExtra(PayingActivity.INVOICE, invoice);
            intent.putExtra(PayingActivity.PAYMENT_TYPE, PayingActivity.PAYMENT_TYPE_CARD);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        } else {
            Toast.makeText(this, getString(R.string.need_to_be_logged_in_to_pay_card), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Results of requests started from this activity on behalf of a fragment (payment 2, prints
     * 199 and 200, Bluetooth 1) go to the fragment on screen. Requests a fragment started itself
     * carry its index in the high bits and were already delivered to it by super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) != 0) {
            return;
        }
        if (requestCode == 2 && getIntent() != null && PAYMENT_REQUEST.equals(getIntent().getAction())) {
            // The payment was asked for by another app: its result goes back to that app.
            new PreferencesMpos(this).setApp2AppOperation(false);
            setResult(resultCode, data);
            finish();
            return;
        }
        Fragment fragment = getVisibleFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fragments ask for permissions through this activity (ActivityCompat with getActivity()), so
     * the answer is passed to the fragment on screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getVisibleFragment();
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setCurrentActivity(this);
    }

    private void clearReferences() {
        if (this.equals(app.getCurrentActivity())) {
            app.setCurrentActivity(null);
        }
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPositionClicked(View view, int position) {
        app.onPositionClicked(position, drawer);
    }
}
