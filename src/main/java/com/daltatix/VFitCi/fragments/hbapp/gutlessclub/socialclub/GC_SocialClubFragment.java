/*
 * Hosts the social club's five tab screens in a ViewPager tied to a TabLayout, and watches the
 * activity's back stack to manage three overlay containers for profiles. On each back-stack
 * change, a container is shown only while it has children. When the last overlay closes after one
 * was open, every Social_Home_Fragment page among the child fragments is refreshed. The pager sits
 * in a static field other code can reach, and the listener is added in onViewCreated and removed
 * in onDestroyView, so it never outlives the view.
 */
package com.daltatix.VFitCi.fragments.hbapp.gutlessclub.socialclub;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltatix.VFitCi.R;
import com.daltatix.VFitCi.utility.Constant;
import com.daltatix.VFitCi.utility.Utils;

/**
 * The social club: tabs Home (feed), Activity, Find friends, Messenger and Post over a pager,
 * opened on tab Constant.SOCIAL_POSITION. The arguments "typeId" and "from", when given, go on to
 * the feed, which then opens post typeId. A profile opened from the feed, the activity list or
 * the search goes into my_home_fragment, my_profile_fragment or my_findprofile_fragment, laid over
 * the pager; a container shows only while it holds a screen.
 */
public class GC_SocialClubFragment extends Fragment {

    /**
     * Static, so it refers to the pager of the most recently created view.
     */
    public static ViewPager viewPager;
    View rootView;
    final int[] containers = {R.id.my_home_fragment, R.id.my_profile_fragment, R.id.my_findprofile_fragment};
    /**
     * Whether any overlay container held a screen at the last back-stack change; it is used to
     * catch the moment the last one closes.
     */
    boolean profileShown = false;
    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            boolean open = false;
            for (int id : containers) {
                ViewGroup container = (ViewGroup) rootView.findViewById(id);
                container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                // open ends true if at least one of the three containers has children.
                open |= container.getChildCount() > 0;
            }
            // A profile loads its posts into the feed's list (Constant.postArrayList): when the
            // last one closes, the feed loads again.
            if (profileShown && !open) {
                // Only pages the adapter has already created are among the child fragments, and
                // the feed page is refreshed in place rather than rebuilt.
                for (Fragment page : getChildFragmentManager().getFragments()) {
                    if (page instanceof Social_Home_Fragment) ((Social_Home_Fragment) page).onRefresh();
                }
            }
            profileShown = open;
        }
    };

    public GC_SocialClubFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gc_social_club, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_social);
        // A limit of 4 with five pages keeps every tab alive once it has been made, so switching
        // tabs never recreates a page.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new SocialPagerAdapter(getChildFragmentManager()));
        ((TabLayout) rootView.findViewById(R.id.tabs_social)).setupWithViewPager(viewPager);
        viewPager.setCurrentItem(Constant.SOCIAL_POSITION);
        // Listens to the activity's fragment manager, not the child manager used by the pager.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.firebaseAnalysis(getActivity(), getClass().getSimpleName());
    }

    class SocialPagerAdapter extends FragmentPagerAdapter {
        final String[] titles = {"Home", "Activity", "Find Friends", "Messenger", "Post"};

        SocialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    Social_Home_Fragment home = new Social_Home_Fragment();
                    // The two values are copied into a new Bundle, and a key that is missing from
                    // the arguments is passed on as null.
                    if (getArguments() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("typeId", getArguments().getString("typeId"));
                        bundle.putString("from", getArguments().getString("from"));
                        home.setArguments(bundle);
                    }
                    return home;
                case 1:
                    return new Social_Activity_Fragment();
                case 2:
                    return new Social_FindFriends();
                case 3:
                    return new Social_New_Messenger_Fragment();
                // Position 4, and any other value, gives the Post screen.
                default:
                    return new Social_Post_Fragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
