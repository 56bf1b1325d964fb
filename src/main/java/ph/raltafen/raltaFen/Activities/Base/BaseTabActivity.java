/*
 * Base for tabbed screens. The subclass adds its fragments to a TabAdapter through
 * initializeFragments. The adapter is then set on the ViewPager, the TabLayout follows the pager,
 * and this activity receives tab-selection events.
 */
package ph.raltafen.raltaFen.Activities.Base;

import androidx.annotation.LayoutRes;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.TabAdapter;

public abstract class BaseTabActivity extends BaseActivity implements TabLayout.BaseOnTabSelectedListener {

    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    protected TabAdapter adapter;

    @Override
    protected void initialize() {
        super.initialize();

        // The content view is set here, before initializeUI, so the viewPager and tabLayout
        // lookups below find their views.
        setContentView(getLayoutId());

    }

    @Override
    protected void initializeUI() {
        super.initializeUI();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        adapter = new TabAdapter(getSupportFragmentManager());

        // Fragments are added before the adapter is attached to the pager.
        initializeFragments();

        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

    }

    public abstract void initializeFragments();
    @Override
    @LayoutRes public abstract int getLayoutId();






}
