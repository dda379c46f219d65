/*
 * Builds the main news screen: a toolbar with drawer and search buttons above a tab strip bound to
 * a ViewPager that holds thirteen topic pages. onCreateView only finds the views and sets the
 * button handlers. The pager is filled later in onActivityCreated, which needs viewPager and
 * tabLayout to have been assigned by then. The drawer button hands off to the host MainActivity,
 * which owns the drawer. The search button opens the search screen with a flag marking it as a
 * news search.
 */
package app.alsaria.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.alsaria.Adapter.SectionPagerAdapter;
import app.alsaria.MainActivity;
import app.alsaria.R;
import app.alsaria.SearchActivity;
import app.alsaria.tabFragment.EducationFragment;
import app.alsaria.tabFragment.Entertainment;
import app.alsaria.tabFragment.IndiaFragment;
import app.alsaria.tabFragment.InternationalFragment;
import app.alsaria.tabFragment.LocalFragment;
import app.alsaria.tabFragment.MuslimWorldFragment;
import app.alsaria.tabFragment.ReligionFragment;
import app.alsaria.tabFragment.SportsFragment;
import app.alsaria.tabFragment.TrendingFragment;
import app.alsaria.tabFragment.foryouFragment;
import app.alsaria.tabFragment.healthFragment;
import app.alsaria.tabFragment.politicsFragment;
import app.alsaria.tabFragment.technologyFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

@SuppressWarnings("ALL")
public class HomeFragment extends Fragment {

    private View mview;
    private NavigationView navigation_view;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private ImageView open_drawer,search;
    FirebaseAuth mauth;
    private ActionBarDrawerToggle toggle;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mview = inflater.inflate(R.layout.fragment_home, container, false);

        viewPager = mview.findViewById(R.id.viewPager);
        tabLayout = mview.findViewById(R.id.tabLayout);
        open_drawer = mview.findViewById(R.id.open_drawer);
        search = mview.findViewById(R.id.search);

        mauth = FirebaseAuth.getInstance();

        // The cast requires the host to be MainActivity. The drawer lives in that activity, and
        // this fragment only asks it to open.
        open_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openDrawer();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                // The key "Type" and the value "News" must match what SearchActivity looks for.
                // This is the only input the search screen gets from here.
                intent.putExtra("Type", "News");
                startActivity(intent);

            }
        });

        // The fragment's own toolbar is installed as the activity's action bar each time the view
        // is created, with the title hidden so only the toolbar's icons and layout show.
        toolbar = mview.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        return mview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must be set before setupWithViewPager. That call builds the tabs from the
        // pager's adapter and its page titles, so reversing the order would leave the strip
        // without these tabs.
        setUpViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    private void setUpViewPager(ViewPager viewPager) {
        // Uses the child fragment manager, so the topic pages are nested in this fragment and
        // follow its lifecycle, not the activity's.
        SectionPagerAdapter adapter = new SectionPagerAdapter(getChildFragmentManager());
        // Each call pairs a topic fragment with the title its tab shows. There are thirteen pages
        // in all.
        adapter.addFragment(new foryouFragment(), "आपके लिए");
        adapter.addFragment(new LocalFragment(), "लोकल");
        adapter.addFragment(new TrendingFragment(), "ट्रेंडिंग");
        adapter.addFragment(new Entertainment(), "मनोरंजन");
        adapter.addFragment(new MuslimWorldFragment(), "मुस्लिम दुनिया");
        adapter.addFragment(new IndiaFragment(), "भारत");
        adapter.addFragment(new SportsFragment(), "स्पोर्ट्स");
        adapter.addFragment(new EducationFragment(), "शिक्षा एवं साहित्य");
        adapter.addFragment(new politicsFragment(), "राजनीति");
        adapter.addFragment(new healthFragment(), "हेल्थ");
        adapter.addFragment(new technologyFragment(), "टेक्नोलॉजी");
        adapter.addFragment(new ReligionFragment(), "धर्म");
        adapter.addFragment(new InternationalFragment(), "अंतरराष्ट्रीय");
        viewPager.setAdapter(adapter);

    }
}
