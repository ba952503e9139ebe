package com.pelrero.homenetwork.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.homenetwork.HomeNetwork;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.fragments.AdvancedFragment;
import com.pelrero.homenetwork.fragments.MainScreenFragment;
import com.pelrero.homenetwork.utils.AppUtil;
import com.pelrero.homenetwork.view.TsDialogSimple;

/**
 * Hosts fragments in R.id.main_frame. It starts with MainScreenFragment and can show a dialog
 * passed in through intent extras.
 */
public class MainScreenActivity extends AppCompatActivity {
    public static final int ADVANCE_FRAGMENT = 0;

    public static final String FRAGMENT_NAME = "fragment_name";

    private static final String TAG = MainScreenActivity.class.getName();

    protected static final int HOST_APP_CONTENT_FRAME = R.id.main_frame;

    protected Fragment mainHostFragment;

    private ImageView mToolbarIcon;
    private TextView mToolbarText;
    private View mToolbarBack;

    /**
     * Sets the toolbar icon and text.
     */
    public void setToolbarTitle(String title) {
        if (mToolbarIcon == null) {
            mToolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);
        }
        if (mToolbarText == null) {
            mToolbarText = (TextView) findViewById(R.id.toolbar_title);
        }
        if (mToolbarBack == null) {
            mToolbarBack = findViewById(R.id.toolbar_back);
        }

        if (title.equals(getString(R.string.title_main))) {
            mToolbarIcon.setVisibility(View.VISIBLE);
            mToolbarText.setTextColor(getResources().getColor(R.color.ts_purple));
            mToolbarBack.setVisibility(View.GONE);
        } else {
            mToolbarIcon.setVisibility(View.GONE);
            mToolbarText.setTextColor(getResources().getColor(R.color.text_color_black));
            mToolbarBack.setVisibility(View.VISIBLE);
        }

        mToolbarText.setText(title);
    }


    /**
     * Added to the back stack under the fragment's simple class name, so onNewIntent can pop back to
     * it; Back pops it with the pop animations. The four
     * animators cover enter, exit, pop-enter and pop-exit, in that order.
     */
    public void navigateToFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.animator.anim_frag_anim_in,
                        R.animator.anim_frag_anim_out,
                        R.animator.anim_frag_pop_in,
                        R.animator.anim_frag_pop_out)
                .replace(R.id.main_frame, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.act_main);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }

            });

            // Get a support ActionBar corresponding to this toolbar
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowTitleEnabled(false);
        }

        //Initialize first screen
        mainHostFragment = new MainScreenFragment();
        // Not added to the back stack, so with no other entries Back leaves the activity. On
        // recreation the fragment manager restores the shown screen and its back stack instead.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, mainHostFragment).commit();
        }

        // Title and message come from the extras and are null when absent.
        if (getIntent().getBooleanExtra("dialog", false)) {
            String dialogTitle = getIntent().getStringExtra("dialogTitle");
            String dialogMessage = getIntent().getStringExtra("dialogMessage");
            TsDialogSimple dialog = new TsDialogSimple(this, dialogTitle, null, getString(R.string.ok), dialogMessage);
            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        HomeNetwork.activityResumed(HomeNetwork.MAIN);
        if (!AppUtil.isWifiConnectedOrConnecting(this)) {
            Log.d(TAG, "WiFi neither connecting nor connected");
            AppUtil.startNoWiFiActivity(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        HomeNetwork.activityPaused(HomeNetwork.MAIN);
    }

    /**
     * On backpressed, the FragmentManager is checked if there are any Fragments on the backstack.
     * If yes, then pops the last fragment of the stack, if no, then calls super and exits application.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainScreenActivity", "Popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainScreenActivity", "Nothing on backstack, calling super and going out");
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent(i);
        Log.d(TAG, "onNewIntent()");

        // Without the extra, -1 hits the default branch and nothing happens.
        int fragmentId = i.getIntExtra(FRAGMENT_NAME, -1);
        switch (fragmentId) {
            case ADVANCE_FRAGMENT:
                Log.d(TAG, "pop backstack until AdvancedFragment ...");
                // Flag 0 pops the entries above the one named AdvancedFragment.TAG and keeps that
                // entry.
                getFragmentManager().popBackStack(AdvancedFragment.TAG, 0);
                break;
            default:
                break;
        }

    }

}
