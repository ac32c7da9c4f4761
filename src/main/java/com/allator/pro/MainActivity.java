/*
 * Hosts the main screen: a five-tab bottom bar whose selection swaps a fragment into
 * `R.id.content`, starting with the broadcast fragment. `onCreate` also records an analytics
 * screen view and registers the user's email with the push and session libraries. It then routes
 * to other screens from a push-notification "type" extra and from the `Utility` goto flags.
 * `onResume` refreshes badges: tab 1 shows the number of LEAD jobs fetched from the server, and
 * tab 4 shows a "1" derived from `StaticInfo` user state. `ping` sends device info and replaces
 * `StaticInfo.user` with the server's copy. The public static `navigation` field is read by the
 * asynchronous job callback and cleared in `onDestroy`.
 */
package com.allator.pro;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.broadcast.BroadcastFragment;
import com.allator.pro.company.ProfileLinkSelectionActivity;
import com.allator.pro.company.TemplateSelectionActivity;
import com.allator.pro.coverWallet.CWListActivity;
import com.allator.pro.invite.ReferralLinkActivity;
import com.allator.pro.invoice.InvoiceListActivity;
import com.allator.pro.invoice.InvoicesListFragment;
import com.allator.pro.jobFlow.JobRequestHistroy;
import com.allator.pro.jobFlow.fragments.JobsFragment;
import com.allator.pro.messaging.ChatRoomActivity;
import com.allator.pro.messaging.fragments.MessagesFragment;
import com.allator.pro.more.MoreFragment;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.review.ReviewFragment;
import com.allator.pro.sep.FacebookLoginActivity;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.AllaTorApplication;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import pro.userx.UserX;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so a newer `MainActivity` overwrites it in `onCreate`. It is null after `onDestroy`
     * clears it, which is why the job callback checks for null.
     */
    public static AHBottomNavigation navigation;
    AHBottomNavigationAdapter navigationAdapter;
    /**
     * Loaded from `R.array.tab_colors` in `onCreate` and handed to the adapter.
     */
    int[] tabColors;

    /**
     * Positions 0 to 4 follow the tab order built from `R.menu.navigation`. `wasSelected` is not
     * read, so reselecting the current tab still builds a fresh fragment and replaces the content.
     */
    private AHBottomNavigation.OnTabSelectedListener mOnNavigationItemSelectedListener = new AHBottomNavigation.OnTabSelectedListener() {
        @Override
        public boolean onTabSelected(int position, boolean wasSelected) {
            Fragment selectedFragment = null;
            switch (position) {
                case 0:
                    selectedFragment = BroadcastFragment.newInstance();
                    break;
                case 1:
                    selectedFragment = JobsFragment.newInstance();
                    break;
                case 2:
                    selectedFragment = InvoicesListFragment.newInstance();
                    break;
                case 3:
                    selectedFragment = ReviewFragment.newInstance();
                    break;
                case 4:
                    selectedFragment = MoreFragment.newInstance();
                    break;
            }
            // `replace` removes the fragment already in `R.id.content`, so only the newly selected
            // tab's fragment stays in the container.
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.content, selectedFragment);
            mFragmentTransaction.commit();
            return true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        // `getJobs` runs only when online and when a user with an id is known. The null check
        // before `requireNonNull` means that call cannot throw here.
        if (Utility.checkInternetConenction(this) && StaticInfo.user != null && Objects.requireNonNull(StaticInfo.user).getId() != null) {
            getJobs();
        }
        // Tab 4's badge shows "1" when there is no short URL. Otherwise it is cleared, then set
        // again if the user has a company and primary trade and either has no plans or
        // `Utility.isFirstTime` is true. Example: short URL set, company and trade set, plans
        // empty gives "1". Any exception is only printed, so it never stops the resume.
        try {
            if (StaticInfo.getShortUrl() == null) {
                navigation.setNotification("1", 4);
            } else {
                // An empty string is the badge's cleared state, here and in the jobs callback.
                navigation.setNotification("", 4);
                if (StaticInfo.user.getCompany() != null && StaticInfo.user.getPrimaryTrade() != null) {
                    if (StaticInfo.user.getPlans() == null || StaticInfo.user.getPlans().isEmpty()) {
                        navigation.setNotification("1", 4);
                    } else {
                        if (Utility.isFirstTime(this)) {
                            navigation.setNotification("1", 4);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.checkInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Compares with this activity's own view. If another `MainActivity` has since stored its
        // bar in the static field, that reference is kept.
        if (navigation == findViewById(R.id.navigation)) {
            navigation = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utility.setBroadcast(this, false, 0, 0, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Requires the app's `Application` class to be `AllaTorApplication`, otherwise this cast
        // throws `ClassCastException`.
        AllaTorApplication application = (AllaTorApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Main Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Assigned in `onCreate`, so it is set before `onResume` calls `setNotification` on it.
        navigation = (AHBottomNavigation) findViewById(R.id.navigation);
        navigation.setOnTabSelectedListener(mOnNavigationItemSelectedListener);

        tabColors = this.getApplicationContext().getResources().getIntArray(R.array.tab_colors);
        navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.navigation);
        // The adapter builds the tabs from `R.menu.navigation`. Their order fixes the positions
        // used by the listener and by the badge indices 1 and 4.
        navigationAdapter.setupWithBottomNavigation(navigation, tabColors);
        navigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Set background color
        navigation.setDefaultBackgroundColor(Color.parseColor("#FFFFFF"));
        navigation.setAccentColor(getResources().getColor(R.color.blueButton));
        navigation.setInactiveColor(Color.parseColor("#838383"));
        navigation.setForceTint(true);
        navigation.setNotificationBackgroundColor(getResources().getColor(R.color.red));

        // Shows tab 0's content straight away, so the screen has a fragment even when no routing
        // below applies.
        BroadcastFragment broadcastFragment = BroadcastFragment.newInstance();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.content, broadcastFragment);
        mFragmentTransaction.commit();

        // An exception anywhere in this block skips the remaining routing steps, but `ping()` and
        // the signature logging below still run.
        try {
            if (StaticInfo.user != null && StaticInfo.user.getEmail() != null) {
                OneSignal.setEmail(StaticInfo.user.getEmail());
                UserX.setUserId(StaticInfo.user.getEmail());
            }
            // `gotoJobs` moves the bar to tab 1, the jobs tab.
            if (Utility.gotoJobs) {
                navigation.setCurrentItem(1);
            }
            // A tapped push notification's type (extras handed on by SplashActivity): a message
            // opens the messages with its conversation on top; an invoice or a job request opens
            // their lists.
            String pushType = getIntent().getStringExtra("type");
            // The "MESSAGE" case swaps in the messages fragment without changing the selected tab.
            // It then opens the chat with "typeId" passed on as "requestId".
            if ("MESSAGE".equals(pushType)) {
                mFragmentManager.beginTransaction().replace(R.id.content, MessagesFragment.newInstance()).commit();
                startActivity(new Intent(MainActivity.this, ChatRoomActivity.class).putExtra("requestId", getIntent().getStringExtra("typeId")));
            } else if ("INVOICE".equals(pushType)) {
                startActivity(new Intent(MainActivity.this, InvoiceListActivity.class));
            } else if ("REQUEST".equals(pushType)) {
                startActivity(new Intent(MainActivity.this, JobRequestHistroy.class));
            }
            // The goto flags are checked in priority order, and only the first true one launches
            // its screen. Example: `gotoPlans` and `gotoProfile` both true opens only
            // `PlansActivity`. This chain is separate from the push-type checks above, so one
            // activity can be started from each.
            if (Utility.gotoPlans) {
                Intent intent = new Intent(MainActivity.this, PlansActivity.class);
                if (getIntent().getExtras() != null) {
                    // "referringParams" is forwarded to the plans screen only when the launching
                    // intent carries it.
                    if (getIntent().getExtras().containsKey("referringParams")) {
                        intent.putExtra("referringParams", Objects.requireNonNull(getIntent().getExtras()).getString("referringParams"));
                    }
                }
                startActivity(intent);
            } else if (Utility.gotoAddPhotos) {
                Intent intent = new Intent(MainActivity.this, AddPhotosActivity.class);
                intent.putExtra("fromJob", false);
                startActivity(intent);
            } else if (Utility.gotoProfile) {
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            } else if (Utility.gotoGetInsurance) {
                startActivity(new Intent(MainActivity.this, CWListActivity.class));
            } else if (Utility.gotoTemplateSelection) {
                startActivity(new Intent(MainActivity.this, TemplateSelectionActivity.class));
            } else if (Utility.gotoShortUrl) {
                startActivity(new Intent(MainActivity.this, ProfileLinkSelectionActivity.class));
            } else if (Utility.gotoReferral) {
                startActivity(new Intent(MainActivity.this, ReferralLinkActivity.class));
            } else if (Utility.gotoSEP) {
                startActivity(new Intent(MainActivity.this, FacebookLoginActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every `onCreate`, whatever the routing above did.
        ping();

        // Logs a Base64 SHA-1 digest of each signing certificate under the tag "KeyHash:". A
        // 20-byte digest encodes to 28 characters, plus the line break that `Base64.DEFAULT` adds.
        // Lookup failures are swallowed without logging.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.allator.pro", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        BroadcastFragment.alreadyOpend = false;
    }


    /**
     * The request is asynchronous through `enqueue`, and the badge updates when the reply arrives.
     * The caller must have a non-null `StaticInfo.user`, otherwise `requireNonNull` below throws.
     */
    void getJobs() {
        ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
        Callback<ResponseWrapper<JobVo>> responseCallback = new Callback<ResponseWrapper<JobVo>>() {
            // Each `getJobs` call creates a new callback, so the lead count starts at 0 every time
            // and never accumulates across resumes.
            private int leadCount = 0;

            @Override
            public void onResponse(Call<ResponseWrapper<JobVo>> call, Response<ResponseWrapper<JobVo>> response) {
                if (response.isSuccessful()) {
                    // Example: statuses LEAD, LEAD and one other give badge "2" on tab 1, and zero
                    // leads clears it. A null list leaves the badge as it was.
                    if (response.body().getList() != null) {
                        for (JobVo job : response.body().getList()) {
                            if (job.getStatus().equals(JobStatus.LEAD)) {
                                leadCount++;
                            }
                        }
                        // `onDestroy` may have nulled the bar before the reply arrived. In that
                        // case the count is discarded.
                        if (navigation == null) {
                            return;
                        }
                        if (leadCount != 0) {
                            navigation.setNotification("" + leadCount, 1);
                        } else
                            navigation.setNotification("", 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<JobVo>> call, Throwable t) {
            }
        };
        Call<ResponseWrapper<JobVo>> getCompanyTemplates = apiService.getJobs(Objects.requireNonNull(StaticInfo.user).getId());
        getCompanyTemplates.enqueue(responseCallback);
    }


    private void ping() {
        // When offline, no request is made and `StaticInfo.user` stays unchanged.
        if (Utility.checkInternetConenction(this)) {

            DeviceInfoVo deviceInfoVo = Utility.getDeviceInfo(this);
            ApiInterface apiService = ApiClient.getClient(this).create(ApiInterface.class);
            Callback<ResponseWrapper<UserVo>> responseCallback = new Callback<ResponseWrapper<UserVo>>() {
                @Override
                public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getData() != null) {
                            // Replaces the shared user object as a whole. Unsuccessful or empty
                            // replies keep the old one.
                            StaticInfo.user = response.body().getData();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                    Log.e("Error", t.toString());
                }
            };
            Call<ResponseWrapper<UserVo>> setRadius = apiService.ping(deviceInfoVo);
            setRadius.enqueue(responseCallback);
        }
    }
}
