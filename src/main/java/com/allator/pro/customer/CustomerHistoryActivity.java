/*
 * Builds a read-only history screen for one customer. The name, email and mobile come from the
 * intent extras. Three API calls then run one after another: jobs, then invoices, then completed
 * reviews. Each call narrows the user's whole list to the entries tied to this customer id. The
 * three filtered lists are fields that only grow during that chain, and setupTabs reads them once,
 * wrapping them into a single CustomerHistoryVo that all three tab fragments receive. Without a
 * connection the chain is skipped and the tabs are built at once from empty lists, so each title
 * shows a count of 0.
 */
package com.allator.pro.customer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ContentWrapper;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.QuoteType;
import com.allator.pro.apiManager.enums.ReviewStatus;
import com.allator.pro.apiManager.vo.CustomerHistoryVo;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.apiManager.vo.ReviewVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * History of one customer, opened from the customer list in view-only mode (extras "id" and
 * "customer"). The user's jobs, invoices and completed reviews are loaded in turn and the ones of
 * this customer are shown in the Jobs, Invoices and Reviews tabs of CustomerHistoryFragment.
 */
public class CustomerHistoryActivity extends AppCompatActivity {

    ImageButton backBtn;
    TextView tittleText, emailTextView, mobileTextView;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Resolved in onCreate from the "id" extra, or else from the customer object. When it stays
     * null, every filter below rejects all entries and every tab ends up empty.
     */
    private Long customerId;
    private CustomerVo customerVo;
    /**
     * Filled only by the matching callbacks of the load chain. They start empty so setupTabs can
     * still run with zero counts when a step fails or there is no network.
     */
    private List<JobVo> jobVos = new ArrayList<>();
    private List<QuoteVo> invoiceVos = new ArrayList<>();
    private List<ReviewVo> reviewVos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_history);

        backBtn = findViewById(R.id.backBtn);
        tittleText = findViewById(R.id.tittleText);
        emailTextView = findViewById(R.id.email);
        mobileTextView = findViewById(R.id.mobile);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);

        if (getIntent().getExtras() != null) {
            // The customer object is read first; a present "id" extra then takes precedence over
            // its own id, so the id still applies when the customer extra is absent and replaced
            // by an empty one.
            customerVo = (CustomerVo) getIntent().getExtras().getSerializable("customer");
            if (getIntent().getExtras().containsKey("id")) {
                customerId = getIntent().getExtras().getLong("id");
            }
        }
        // A missing customer is replaced with an empty one so the header calls below need no null
        // checks; the texts then show whatever the empty object returns.
        if (customerVo == null) {
            customerVo = new CustomerVo();
        }
        if (customerId == null) {
            customerId = customerVo.getId();
        }

        // Example: first name Jane and last name Doe give the title "Jane Doe".
        tittleText.setText(String.format("%s %s", customerVo.getFirstName(), customerVo.getLastName()));
        emailTextView.setText(customerVo.getEmail());
        mobileTextView.setText(customerVo.getMobileNumber());

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loading starts only when online. Offline, a message is shown and the tabs are built
        // right away from the still-empty lists.
        if (Utility.checkInternetConenction(this)) {
            getJobs();
        } else {
            Snackbar.make(viewPager, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
            setupTabs();
        }
    }

    /**
     * Step one: the user's jobs, keeping those of this customer. Every step goes on to the next
     * whatever its outcome, so a failed list only leaves its own tab empty.
     */
    private void getJobs() {
        // Jobs are fetched for the signed-in user held in StaticInfo.user, not for the customer,
        // and narrowed here on the client.
        ApiClient.getClient(this).create(ApiInterface.class).getJobs(StaticInfo.user.getId())
                .enqueue(new Callback<ResponseWrapper<JobVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<JobVo>> call, Response<ResponseWrapper<JobVo>> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getList() != null) {
                            for (JobVo jobVo : response.body().getList()) {
                                // A job counts when either id field points to this customer.
                                // getCustomerId is compared as a number and getHomeOwnerId as
                                // text, so a customer id of 42 matches a job with customer id 42
                                // or home owner id "42".
                                if (jobVo != null && customerId != null
                                        && (customerId.equals(jobVo.getCustomerId())
                                        || String.valueOf(customerId).equals(jobVo.getHomeOwnerId()))) {
                                    jobVos.add(jobVo);
                                }
                            }
                        }
                        // The next step is started from inside this callback, which keeps the
                        // three requests in order and lets setupTabs run once, after the last one.
                        getInvoices();
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<JobVo>> call, Throwable t) {
                        // A failure is only logged; the chain still moves on to invoices.
                        Log.e("Error", t.toString());
                        getInvoices();
                    }
                });
    }

    /**
     * Step two: the user's invoices whose receiver is this customer.
     */
    private void getInvoices() {
        ApiClient.getClient(this).create(ApiInterface.class).getQuotesByStatus(StaticInfo.user.getId(), QuoteType.INVOICE)
                .enqueue(new Callback<ResponseWrapper<QuoteVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<QuoteVo>> call, Response<ResponseWrapper<QuoteVo>> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getList() != null) {
                            for (QuoteVo quoteVo : response.body().getList()) {
                                // Only invoices whose receiver's id equals the customer id are
                                // kept; an invoice without a receiver is skipped.
                                if (quoteVo != null && quoteVo.getReceiver() != null
                                        && customerId != null && customerId.equals(quoteVo.getReceiver().getId())) {
                                    invoiceVos.add(quoteVo);
                                }
                            }
                        }
                        getReviews();
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<QuoteVo>> call, Throwable t) {
                        // As with jobs, a failure here is logged and the chain continues, so only
                        // the invoices tab stays empty.
                        Log.e("Error", t.toString());
                        getReviews();
                    }
                });
    }

    /**
     * Step three: the completed reviews written by this customer.
     */
    private void getReviews() {
        // Reviews are requested by the user's auth user id, unlike the other two calls, which use
        // the user id, and only the COMPLETED status is asked for.
        ApiClient.getClient(this).create(ApiInterface.class).getReviews(StaticInfo.user.getAuthUserId(), ReviewStatus.COMPLETED)
                .enqueue(new Callback<ResponseWrapper<ReviewVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<ReviewVo>> call, Response<ResponseWrapper<ReviewVo>> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getList() != null) {
                            for (ReviewVo reviewVo : response.body().getList()) {
                                // A review is kept when its reviewer's customer id is this
                                // customer's, so the tab holds reviews written by the customer.
                                if (reviewVo != null && reviewVo.getReviewer() != null
                                        && customerId != null && customerId.equals(reviewVo.getReviewer().getCustomerId())) {
                                    reviewVos.add(reviewVo);
                                }
                            }
                        }
                        setupTabs();
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<ReviewVo>> call, Throwable t) {
                        Log.e("Error", t.toString());
                        // This is the only step that shows a message on failure; earlier failures
                        // leave just a log entry.
                        Snackbar.make(viewPager, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                        setupTabs();
                    }
                });
    }

    /**
     * The tab titles carry the counts; CustomerHistoryFragment picks its list by the words Jobs,
     * Invoices and Reviews in them.
     */
    private void setupTabs() {
        // The chain ends asynchronously, possibly after the user has left the screen. Building
        // fragments for a finishing activity is skipped.
        if (isFinishing()) {
            return;
        }
        // All three lists go into one object shared by every tab. Each fragment tells which list
        // to show only from the title passed with it.
        CustomerHistoryVo customerHistoryVo = new CustomerHistoryVo();
        ContentWrapper<JobVo> jobs = new ContentWrapper<>();
        jobs.setContent(jobVos);
        customerHistoryVo.setJobs(jobs);
        ContentWrapper<QuoteVo> invoices = new ContentWrapper<>();
        invoices.setContent(invoiceVos);
        customerHistoryVo.setInvoice(invoices);
        ContentWrapper<ReviewVo> reviews = new ContentWrapper<>();
        reviews.setContent(reviewVos);
        customerHistoryVo.setReview(reviews);

        Adapter adapter = new Adapter(getSupportFragmentManager());
        // Example: 3 matching jobs, 0 invoices and 2 reviews give the titles "Jobs (3)", "Invoices
        // (0)" and "Reviews (2)".
        String jobsTitle = "Jobs (" + jobVos.size() + ")";
        String invoicesTitle = "Invoices (" + invoiceVos.size() + ")";
        String reviewsTitle = "Reviews (" + reviewVos.size() + ")";
        adapter.addFragment(CustomerHistoryFragment.newInstance(jobsTitle, customerHistoryVo, customerVo), jobsTitle);
        adapter.addFragment(CustomerHistoryFragment.newInstance(invoicesTitle, customerHistoryVo, customerVo), invoicesTitle);
        adapter.addFragment(CustomerHistoryFragment.newInstance(reviewsTitle, customerHistoryVo, customerVo), reviewsTitle);
        // The adapter is set before setupWithViewPager so that TabLayout can read the three page
        // titles from it.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Fragments and titles are kept in parallel lists, as in JobDetailActivity.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Both lists are appended together, so index i holds a fragment and its title; getItem and
         * getPageTitle rely on that pairing.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
