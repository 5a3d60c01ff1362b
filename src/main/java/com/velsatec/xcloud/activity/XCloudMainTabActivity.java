/*
 * Hosts two tab pages, a cloud file view and a transfer list, plus an account header showing the
 * user's name and a round avatar. Both fragments are added once into the pager's container and are
 * never rebuilt: the pager adapter and updateFragmentsVisibility only show or hide them. Pager
 * indexes are mirrored in right-to-left locales, so logical tab 0 (cloud) sits at pager item 1
 * there. The avatar is decoded from a local file named after the credential's email in onResume
 * and decoded again when the asynchronous GetAvatar request reports back through onProcessOver. An
 * SD card listener closes the screen when the card is unmounted.
 */
package com.velsatec.xcloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.misdk.utils.Util;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.SDCardReceiver;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.fragment.ExpandTransferFragment;
import com.velsatec.xcloud.fragment.XCloudFragment;
import com.velsatec.xcloud.model.CommonProcessListener;
import com.velsatec.xcloud.model.GetAvatar;
import com.velsatec.xcloud.widget.XViewPagerTabs;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class XCloudMainTabActivity extends FragmentActivity implements View.OnClickListener, CommonProcessListener {
    public static final int XCLOUD_TAB = 0;

    /**
     * Raw pager position from the last onPageSelected, not mirrored for RTL; being static, it is
     * shared by every instance of this activity.
     */
    public static int currentTab;
    private LinearLayout mLoginLayout;
    private TextView mAccountTv;
    private ImageView mAccountAvatar;
    private ImageView mAccountArrow;

    private UserAccount mUserAccount;
    private File mPhotoFile;
    private Bitmap mAvatarBitmap;

    private ViewPager mViewPager;
    private XViewPagerTabs mTabs;

    private PagerAdapter mPagerAdapter;
    private YunDataStore mYunDataStore;
    private XCloudFragment mXCloudFragment; // first id：0
    private ExpandTransferFragment mTransferFragment; // first id：1
    /**
     * Transfer type and selected paths are only held here for other code to set and read; both
     * stay null until a setter is called.
     */
    private String mTransferType;
    private ArrayList<String> mSelectedList;
    /**
     * Static double-back flag: exit() sets it and mHandler clears it 2000 ms later.
     */
    private static boolean mIsExit = false;

    private String[] mTitles;
    /**
     * Kept as a field so that onDestroy can unregister the same listener instance from the
     * SDCardReceiver singleton.
     */
    SDCardReceiver.OnSDCardStatusChangedListener mSDCardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabwidget_main);
        MyLogger.logI("XCloud", "XCloudamintabactivity onCreate");
        Configuration.setDebug(true);
        mUserAccount = new UserAccount(this);
        mYunDataStore = new YunDataStore(this);
        // initView must run before onResume, which reads mViewPager, mTitles and mAccountTv.
        initView();
        registerSDCardListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLogger.logI("XCloud", "XCloudamintabactivity onResume");
        // initView leaves both fragments hidden, so each resume reveals the fragment for the
        // current page, which is cloud on a first LTR start.
        updateFragmentsVisibility();
        mAccountTv.setText(Utils.getUserName(this));
        // The avatar needs the account app's credential, which a TUDC login does not write.
        if (mUserAccount.getUserCredential() != null) {
            // get avatar from local first
            String photoPath = this.getFilesDir() + File.separator + mUserAccount.getUserCredential().mEmail + ".jpg";
            // Resolved again whenever the account email, and so the path, has changed.
            if (mPhotoFile == null || !mPhotoFile.getPath().equals(photoPath)) {
                mPhotoFile = new File(photoPath);
            }
            if (mPhotoFile.exists()) {
                MyLogger.logI("XCloud", mPhotoFile.length() + " avatar size");
                // Decodes at a 144x144 sample size and rounds the result; a null bitmap falls back
                // to the login logo.
                mAvatarBitmap = Util.decodeSampledBitmapFromResource(photoPath, 144, 144);
                mAvatarBitmap = Util.toRoundBitmap(mAvatarBitmap);
                MyLogger.logI("XCloud", "mAvatarBitmap:" + mAvatarBitmap);
                if (mAvatarBitmap == null) {
                    mAccountAvatar.setImageDrawable(getResources().getDrawable(R.drawable.logo_login_title));
                } else {
                    mAccountAvatar.setImageBitmap(mAvatarBitmap);
                }
            }
            MyLogger.logI("XCloud", "GetAvatar");
            // This branch runs after the local file was applied, so with no head portrait URL the
            // default ring avatar replaces any local image; otherwise the fetch result arrives in
            // onProcessOver.
            if (mUserAccount.getUserInfo() == null || TextUtils.isEmpty(mUserAccount.getUserInfo().headPortraitUrl)) {
                mAccountAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar_ring2));
            } else {
                GetAvatar getAvatar = new GetAvatar();
                getAvatar.setCommonProcessListener(this);
                getAvatar.getUserAvatar(this);
            }
        } else {
            mAccountAvatar.setImageDrawable(getResources().getDrawable(R.drawable.logo_login_title));
        }
    }

    /**
     * Maps the pager item to a logical tab (0 cloud, 1 transfer), shows that tab's fragment and
     * hides the other. With two titles in RTL, item 0 becomes 2 - 1 - 0 = 1, so the transfer
     * fragment is shown. Any other index changes nothing.
     */
    private void updateFragmentsVisibility() {
        int current = mViewPager.getCurrentItem();
        if (isRTL()) {
            current = mTitles.length - 1 - current;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (current == 0) {
            showFragment(transaction, mXCloudFragment);
            hideFragment(transaction, mTransferFragment);
        } else if (current == 1) {
            showFragment(transaction, mTransferFragment);
            hideFragment(transaction, mXCloudFragment);
        }

        // showFragment and hideFragment skip fragments that are already in the wanted state, so
        // the transaction may be empty; it is committed only when it has work. Executing it at
        // once keeps isHidden() current for the next call.
        if (!transaction.isEmpty()) {
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDCardReceiver.getInstance().unRegisterOnSDCardChangedListener(mSDCardListener);
        MyLogger.logI("XCloud", "XCloudamintabactivity onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLogger.logI("XCloud", "XCloudamintabactivity onPause");

    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLogger.logI("XCloud", "XCloudamintabactivity onStop");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MyLogger.logI("XCloud", "XCloudamintabactivity onDetachedFromWindow");
    }


    /**
     * Sets up the pager, tabs and fragments. mTitles is assigned before the adapter is attached
     * because getCount reads its length.
     */
    private void initView() {
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragMgr.beginTransaction();

        mTitles = new String[]{getString(R.string.xcloud_tab), getString(R.string.transfer_tab)};

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabs = (XViewPagerTabs) findViewById(R.id.tabs);
        mPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mTabs.setViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mTabs.setDefault();

        // Fragments restored by the FragmentManager after recreation are found by tag and reused,
        // so a second copy is not added; new ones go into the pager's view as their container.
        mXCloudFragment = (XCloudFragment) fragMgr.findFragmentByTag("tab-cloud");
        mTransferFragment = (ExpandTransferFragment) fragMgr.findFragmentByTag("tab-transfer-list");
        if (mXCloudFragment == null) {
            mXCloudFragment = new XCloudFragment();
            transaction.add(R.id.viewpager, mXCloudFragment, "tab-cloud");
        }

        if (mTransferFragment == null) {
            mTransferFragment = new ExpandTransferFragment();
            transaction.add(R.id.viewpager, mTransferFragment, "tab-transfer-list");
        }

        // Both start hidden whether they are new or restored; the visible one is chosen later by
        // the adapter or updateFragmentsVisibility.
        transaction.hide(mXCloudFragment);
        transaction.hide(mTransferFragment);

        transaction.commitAllowingStateLoss();
        fragMgr.executePendingTransactions();

        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mAccountTv = (TextView) findViewById(R.id.tv_login);
        mAccountAvatar = (ImageView) findViewById(R.id.iv_login);
        mAccountArrow = (ImageView) findViewById(R.id.iv_arrow);

        mAccountAvatar.setOnClickListener(this);
        mAccountArrow.setOnClickListener(this);

        if (Utils.isRtl()) {
            mAccountTv.setGravity(Gravity.END);
        } else {
            mAccountTv.setGravity(Gravity.START);
        }
    }

    /**
     * Forwards every scroll event to the tab strip. On selection it records currentTab and
     * recomputes which fragment is visible.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            mTabs.onPageSelected(position);

            if (isRTL()) {
                position = mTitles.length - 1 - position;
            }

            updateFragmentsVisibility();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
            mTabs.onPageScrolled(position, positionOffset, positionOffsetPx);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mTabs.onPageScrollStateChanged(state);
        }
    };

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public String getTransferType() {
        return mTransferType;
    }

    public void setTransferType(String type) {
        this.mTransferType = type;
    }

    public ArrayList<String> getTransferedList() {
        return mSelectedList;
    }

    public void setTransferedList(ArrayList<String> selectedList) {
        this.mSelectedList = selectedList;
    }

    /**
     * mTransferFragment is set in initView, so this works once onCreate has finished.
     */
    public void updateTransferProgress() {
        Log.i("XCloud", "updateTransferProgress");
        Log.i("XCloud", "updateTransferProgress fragment:" + mTransferFragment);
        mTransferFragment.updateSelectedState();
    }

    public ExpandTransferFragment getTransferFragment() {
        return mTransferFragment;
    }

    /**
     * The avatar and the arrow act as one toggle: they start a login when logged out and a logout
     * when logged in.
     */
    @Override
    public void onClick(View v) {
        if (v == mAccountAvatar || v == mAccountArrow) {
            if (!Utils.isLogin(this)) {
                Utils.login(this);
            } else {
                Utils.logout(this);
            }
        }
    }

    /**
     * Called by GetAvatar. Only mErrorNo 0 changes the image; any other value leaves the current
     * avatar as it is.
     */
    @Override
    public void onProcessOver(HttpResult result) {
        MyLogger.logI("XCloud", "onProcessOver avatar result:" + result.mErrorNo);
        if (result.mErrorNo == 0) {
            // The credential can be gone by the time the request returns, and the file path is
            // built from its email, so the method stops here in that case.
            if (mUserAccount == null || mUserAccount.getUserCredential() == null) {
                return;
            }
            // Uses the same path, size and rounding as onResume.
            mAvatarBitmap = Util.decodeSampledBitmapFromResource(this.getFilesDir() + File.separator + mUserAccount.getUserCredential().mEmail + ".jpg", 144, 144);
            mAvatarBitmap = Util.toRoundBitmap(mAvatarBitmap);
            BitmapDrawable avatarDrawable = new BitmapDrawable(mAvatarBitmap);
            MyLogger.logI("XCloud", "mAvatarBitmap:" + mAvatarBitmap);
            if (mAvatarBitmap == null) {
                mAccountAvatar.setImageDrawable(getResources().getDrawable(R.drawable.logo_login_title));
            } else {
                mAccountAvatar.setImageDrawable(avatarDrawable);
            }
        }

    }

    /**
     * Back on the transfer tab returns to the cloud tab; back on the cloud tab does the default
     * action. In RTL the cloud tab is pager item 1, so item 0 (transfer) moves to item 1.
     */
    @Override
    public void onBackPressed() {
        MyLogger.logI("XCloud", "onBackPressed mViewPager.getCurrentItem():" + mViewPager.getCurrentItem());
        if (isRTL()) {
            if (mViewPager.getCurrentItem() == 0) { // RTL layout
                mViewPager.setCurrentItem(1);
                updateFragmentsVisibility();
            } else if (mViewPager.getCurrentItem() == 1) {
                super.onBackPressed();
            }
        } else {
            if (mViewPager.getCurrentItem() == 1) {
                mViewPager.setCurrentItem(0);
                updateFragmentsVisibility();
            } else if (mViewPager.getCurrentItem() == 0) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Any message clears the double-back flag; exit() schedules one 2000 ms ahead.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsExit = false;
        }
    };

    /**
     * The first call shows a toast and starts the 2 s window; a second call while mIsExit is still
     * true finishes the activity.
     */
    private void exit() {
        if (!mIsExit) {
            mIsExit = true;
            Utils.showToast(this, getString(R.string.click_twice_to_quit));
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    // use SDCardReceiver
    private void registerSDCardListener() {
        // Only unmount events act; a mount event is just logged.
        mSDCardListener = new SDCardReceiver.OnSDCardStatusChangedListener() {
            @Override
            public void onSDCardStatusChanged(boolean isMount) {
                // If the SD card is unmounted, finish the activity immediately
                MyLogger.logI("XCloud", "onSDCardStatusChanged mount:" + isMount);
                if (!isMount) {
                    finish();
                }
            }

        };
        SDCardReceiver.getInstance().registerOnSDCardChangedListener(mSDCardListener);
    }

    /**
     * Direction comes from the default locale, not the view's layout direction; every index
     * mirroring in this class relies on it.
     */
    private boolean isRTL() {
        final int dir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return (dir == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Unlike the stock fragment pager adapters, it never adds or removes fragments.
     * instantiateItem shows an already-added fragment and destroyItem hides it, and both queue
     * into one shared transaction that finishUpdate commits.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private FragmentManager mFragmentManager;
        private FragmentTransaction mCurTransaction = null;
        private Fragment mCurrentPrimaryItem;

        public MyPagerAdapter() {
            mFragmentManager = getSupportFragmentManager();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the pager index of logical tab 0 for every object: 0 in LTR, and 2 - 1 - 0 =
            // 1 in RTL with two titles.
            return isRTL() ? getCount() -1 - 0 : 0;
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        /**
         * Mirrors the position in RTL, then maps 0 to the cloud fragment and 1 to the transfer
         * fragment; any other value throws.
         */
        private Fragment getFragment(int position) {
            if (isRTL()) {
                position = getCount() -1 - position;
            }
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = mXCloudFragment;
                    break;
                case 1:
                    fragment = mTransferFragment;
                    break;
                default:
                    throw new IllegalArgumentException("position: " + position);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            Fragment fragment = getFragment(position);
            mCurTransaction.show(fragment);

            // A newly shown page gets a true visible hint only if it is already the primary item;
            // setPrimaryItem corrects the hints later.
            if (fragment != mCurrentPrimaryItem) {
                fragment.setUserVisibleHint(false);
            } else {
                fragment.setUserVisibleHint(true);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.hide((Fragment)object);
        }

        /**
         * Commits the batched show/hide operations and clears the field, so the next update opens
         * a new transaction. The pending work is executed at once instead of later.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        /**
         * Moves the true visible hint from the old primary fragment to the new one; nothing
         * happens when the same fragment is passed again.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (mCurrentPrimaryItem != fragment) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                }

                mCurrentPrimaryItem = fragment;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches a page to its fragment's root view, so this holds only after the fragment
            // has created its view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }


    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyLogger.logI("XCloud", "onConfigurationChanged");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyLogger.logI("XCloud", "onNewIntent");
    }

    /**
     * Adds a show only when the fragment exists and is hidden; hideFragment below mirrors this.
     * This keeps unchanged tabs out of the transaction.
     */
    protected static void showFragment(FragmentTransaction transaction,
                                       Fragment fragment) {
        if (fragment != null && fragment.isHidden()) {
            transaction.show(fragment);
        }
    }

    protected static void hideFragment(FragmentTransaction transaction,
                                       Fragment fragment) {
        if (fragment != null && !fragment.isHidden()) {
            transaction.hide(fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        MyLogger.logI("XCloud", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }
}
