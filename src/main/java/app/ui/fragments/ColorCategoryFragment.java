/*
 * Hosts a two-page pager with tabs for picking either a plain color or a gradient, and passes the
 * selection listeners on to the page fragments. Callers set the color and gradient listeners
 * before the view is built. On creation the views are bound, the host activity is captured, and
 * the pager adapter is attached. Each tab then gets a custom view whose label comes from
 * tabTitles. The inner adapter gives the stored listeners to each page when that page is first
 * created.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.yourname.pub.camera.R;

import app.editor.adapter.ColorAdapter;
import app.editor.adapter.GradientAdapter;

public class ColorCategoryFragment extends Fragment {

    public Activity activity;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ColorAdapter.ColorSelectListener colorData;
    public GradientAdapter.GradientSelectListener gradientData;
    /**
     * Indexed by tab position in setupTabs, so its length must equal the adapter's getCount, which
     * is two here.
     */
    public String[] tabTitles = {"Color","Gradient"};

    public static ColorCategoryFragment newInstance() {
        ColorCategoryFragment fragment = new ColorCategoryFragment();
        return fragment;
    }

    public void setGradientData(GradientAdapter.GradientSelectListener gradientSelectListener) {
        gradientData = gradientSelectListener;
    }

    public void setColorData(ColorAdapter.ColorSelectListener colorSelectListener) {
        colorData = colorSelectListener;
    }

    public ColorCategoryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_category, container, false);
        // bindViews and initActivity must run before setupViewPager, because it uses tabLayout,
        // viewPager and activity.
        bindViews(view);
        initActivity();
        setupViewPager();
        initExtra();
        return view;
    }

    public final void initExtra() {

    }

    public final void bindViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayoutColors);
        viewPager = view.findViewById(R.id.viewPagerColor);
    }

    public final void initActivity() {
        activity = getActivity();
    }

    public final void setupTabs() {
        try {
            // Any exception, for example an index past the end of tabTitles, is printed and ends
            // the loop. Later tabs are left without custom views.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.custom_tab_view, null);
                TextView tvTitle = view.findViewById(R.id.tvTabTitle);
                TabLayout.Tab selectTab = tabLayout.getTabAt(i);
                selectTab.setCustomView(view);
                tvTitle.setText(tabTitles[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupViewPager() {
        // The child fragment manager ties the pages to this fragment. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the others
        // stay at most started.
        ColorPagerAdapter viewPagerAdapter = new ColorPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so it must come before
        // setupTabs, which decorates those tabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tab.getCustomView();
            }
        });
        setupTabs();
    }

    public class ColorPagerAdapter extends FragmentPagerAdapter {
        public ColorPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            // Must match the length of tabTitles and the pages built in getItem.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the plain color page with colorData, and any other position gives
            // the gradient page with gradientData. FragmentPagerAdapter calls getItem only for a
            // page that is not already in the fragment manager, so listeners set after a page
            // exists do not reach that page.
            Fragment fragment = null;
            if (position == 0) {
                fragment = TextColorFragment.newInstance();
                ((TextColorFragment)fragment).setColorData(colorData);
            } else {
                fragment = TextColorState.newInstance();
                ((TextColorState)fragment).setGradientData(gradientData);
            }
            return fragment;
        }
    }
}
