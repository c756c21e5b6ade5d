/*
 * Shows a two-page help guide in a swipeable pager inside the main activity. While it is up, the
 * ad, drawer and action bar are hidden, and they are restored when the fragment is destroyed. The
 * outer fragment gives its ViewPager a SectionsPagerAdapter, which builds a PlaceholderFragment
 * for each page from a 1-based section number. Page one's OK button moves the pager on through
 * HelpInterface.nextPage. Page one's cancel button and page two's OK button both record in
 * preferences that help was seen, then ask the activity to show the PC search screen. The activity
 * reference is taken in onActivityCreated, so onStart relies on that callback having run first.
 */
package bellero.kacper.MyRemoteDesktop;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import pl.droidsonroids.gif.GifImageView;

public class HelpFragment extends Fragment implements HelpInterface {

    private ViewPager viewPager;
    /**
     * Set in onActivityCreated, which the fragment lifecycle runs before onStart, and cleared at
     * the end of onDestroy.
     */
    private MainActivity activity;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.help_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Each change made here is undone in onDestroy. setStatusBarColor exists only from API 21,
        // hence the version check.
        activity.hideBottomAd();
        activity.setDrawerEnable(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(getResources().getColor(R.color.helpAccent));

        activity.setActionBarVisible(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activity.setDrawerEnable(true);
        activity.setActionBarVisible(true);
        activity.showBottomAd();

        // A colour of 0 is fully transparent in ARGB.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(0);

        activity = null;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();

        // Create the adapter that will return a fragment for each of the
        // help pages. They are this fragment's children, so they go when the help goes.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = activity.findViewById(R.id.container);
        viewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = activity.findViewById(R.id.tabDots);
        // With autoRefresh set to true, the dot tabs are rebuilt whenever the adapter's data
        // changes, one dot per page.
        tabLayout.setupWithViewPager(viewPager, true);

        //prevent from changing orientation
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The TabLayout's first child is the strip that holds one view per tab. Each of those
        // views gets a touch listener that returns true and so consumes the touch. Tapping a dot
        // therefore cannot jump to a page; only swiping or the buttons move the pager.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);

        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener((view, motionEvent) -> true);
        }
        viewPager.setCurrentItem(0);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Orientation is released on pause and locked again in onResume, matching the portrait
        // request made in onActivityCreated.
        Utilities.restoreScreenOrientation(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        Utilities.preventFromScreenRotation(activity);

        if (activity == null) {
            activity = (MainActivity) getActivity();
        }

    }

    @Override
    public void nextPage() {
        // Worked example with two pages: on page 0, pageNo is 1 and the pager moves. On page 1,
        // pageNo is 2, which equals getCount, so the call does nothing on the last page.
        int pageNo = viewPager.getCurrentItem() + 1;
        if (pageNo == mSectionsPagerAdapter.getCount()) return;

        viewPager.setCurrentItem(pageNo);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private Context context;
        private HelpInterface helpInterface;
        private SharedPreferences sharedPreferences;

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            this.context = context;
            // Opens the app-private preferences file act_pref; both pages write the
            // pref_help_shown flag to it.
            this.sharedPreferences = context.getSharedPreferences("act_pref", Context.MODE_PRIVATE);

            // The host context must implement HelpInterface, or this cast throws
            // ClassCastException. Page one's OK button calls its nextPage.
            helpInterface = (HelpInterface) context;

            super.onAttach(context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = null;

            // Section numbers are 1-based because getItem adds 1 to the position. Any value other
            // than 1 or 2 only logs, and the method returns a null view.
            int layoutId = getArguments().getInt(ARG_SECTION_NUMBER);


            switch (layoutId) {
                case 1:
                    view = getAndSetupFirstHelpPageView(inflater, container);
                    break;

                case 2:
                    view = getAndSetupSecondHelpPageView(inflater, container);
                    break;

                default: Log.d("CONTROL", "Return null help page");
            }

            return view;
        }

        private View getAndSetupSecondHelpPageView(LayoutInflater inflater, ViewGroup container) {

            View rootView = inflater.inflate(R.layout.help_fragment_2, container, false);

            GifImageView mGifImageView = rootView.findViewById(R.id.h_gif_view);
            mGifImageView.setImageResource(R.drawable.tut_run);

            Button buttonOk = rootView.findViewById(R.id.h_button_ok);

            // apply() saves the flag asynchronously, so closing the help does not wait for the
            // write.
            buttonOk.setOnClickListener(v -> {
                //save in shared preferences that user saw help
                sharedPreferences.edit().putBoolean("pref_help_shown", true).apply();

                closeHelpFragment();
            });

            return rootView;
        }

        private View getAndSetupFirstHelpPageView(LayoutInflater inflater, ViewGroup container) {

            View rootView = inflater.inflate(R.layout.help_fragment_1, container, false);

            Button buttonOk = rootView.findViewById(R.id.h_button_ok),
                    buttonCancel = rootView.findViewById(R.id.h_button_cancel);

            buttonCancel.setOnClickListener(v -> {

                // Both the positive button and cancelling the dialog close the help, so the user
                // leaves by either path.
                Dialog dialog = Utilities.createAlertDialog(context, R.string.need_help, R.string.need_help_context, R.string.ok,
                        (dialog1, which) -> closeHelpFragment(), 0, null, 0,
                        null, true);
                dialog.setOnCancelListener(dialog1 -> closeHelpFragment());
                dialog.show();

                //save in shared preferences that user saw help
                sharedPreferences.edit().putBoolean("pref_help_shown", true).apply();

                // Once the dialog is showing, its window background is replaced with dialog_bg.
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);



            });

            buttonOk.setOnClickListener(v -> helpInterface.nextPage());

            return rootView;

        }

        private void closeHelpFragment() {


            ((MainActivity)context).showFragment(R.id.search_pc_item);
        }

    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * FragmentStatePagerAdapter can destroy page fragments and recreate them. That is why
         * getItem builds a new one each time, and newInstance keeps the section number in the
         * arguments Bundle, which survives recreation.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to section 1 (the first page) and position 1 maps to section 2.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Fixed page count; both nextPage and the dot tabs follow it.
            return 2;
        }
    }
}
