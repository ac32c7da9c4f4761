/*
 * Shows one list from a customer's history, either jobs, invoices or reviews, chosen by the title
 * passed to newInstance. newInstance packs the title, the CustomerHistoryVo and the CustomerVo
 * into the fragment's arguments, and onCreate unpacks them. onCreateView sets up a RecyclerView,
 * copies the customer's details onto each history item, hands the items to the matching adapter,
 * and shows empty_view when there is nothing to list.
 */
package com.allator.pro.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.CustomerHistoryVo;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.QuoteVo;
import com.allator.pro.apiManager.vo.ReviewVo;
import com.allator.pro.apiManager.vo.ReviewerVo;
import com.allator.pro.invoice.adapters.InvoiceAdapter;
import com.allator.pro.jobFlow.adapters.JobsAdapter;
import com.allator.pro.review.adapters.ReviewsFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomerHistoryFragment extends Fragment {
    /**
     * Argument keys: 1 holds the title, 2 the history, and 3 the customer.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";


    private String tittle;
    private CustomerHistoryVo customerHistoryVo;
    private CustomerVo customerVo;

    /**
     * The framework recreates fragments through this empty constructor. State therefore has to
     * come from the arguments set by newInstance, not from constructor parameters.
     */
    public CustomerHistoryFragment() {
    }


    /**
     * Values stored in the arguments Bundle survive recreation, and both value objects travel as
     * Serializable.
     */
    public static CustomerHistoryFragment newInstance(String tittle, CustomerHistoryVo customerHistoryVo, CustomerVo customerVo) {
        CustomerHistoryFragment fragment = new CustomerHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, tittle);
        args.putSerializable(ARG_PARAM2, customerHistoryVo);
        args.putSerializable(ARG_PARAM3, customerVo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null. onCreateView then throws on the null
        // title, and its catch leaves the list with no adapter.
        if (getArguments() != null) {
            tittle = getArguments().getString(ARG_PARAM1);
            customerHistoryVo = (CustomerHistoryVo) getArguments().getSerializable(ARG_PARAM2);
            customerVo = (CustomerVo) getArguments().getSerializable(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_customer_history, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows bound, so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        try {
            // The title is matched by case-sensitive substring, checked in the order Jobs,
            // Invoices, Reviews. For example, "Past Jobs" takes the jobs branch, and a title with
            // none of the three words shows only the empty view.
            if (tittle.contains("Jobs")) {
                if (customerHistoryVo != null) {
                    List<JobVo> jobVos = new ArrayList<>();
                    if (customerHistoryVo.getJobs() != null) {
                        // Items are changed in place, so the objects inside customerHistoryVo also
                        // end up carrying the customer's id and name. Null items are skipped. A
                        // null customerVo throws here, and the catch leaves the list without an
                        // adapter.
                        for (JobVo jobVo : customerHistoryVo.getJobs().getContent()) {
                            if (jobVo != null) {
                                jobVo.setHomeOwnerId(String.valueOf(customerVo.getId()));
                                jobVo.setHomeOwnerFirstName(customerVo.getFirstName());
                                jobVo.setHomeOwnerLastName(customerVo.getLastName());
                                // Mobile and email are copied only when the customer has them, so
                                // a missing value never overwrites what the job already holds with
                                // null.
                                if (customerVo.getMobileNumber() != null)
                                    jobVo.setHomeOwnerMobile(customerVo.getMobileNumber());
                                if (customerVo.getEmail() != null)
                                    jobVo.setHomeOwnerEmail(customerVo.getEmail());
                                jobVos.add(jobVo);
                            }
                        }
                    }
                    recyclerView.setAdapter(new JobsAdapter(jobVos, getActivity()));
                    // The empty view depends on how many non-null items were kept, not on the size
                    // of the raw content list.
                    if (jobVos.isEmpty()) {
                        view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                }
            } else if (tittle.contains("Invoices")) {
                if (customerHistoryVo != null) {
                    List<QuoteVo> quoteVos = new ArrayList<>();
                    if (customerHistoryVo.getInvoice() != null) {
                        for (QuoteVo quoteVo : customerHistoryVo.getInvoice().getContent()) {
                            if (quoteVo != null) {
                                // Each invoice gets the whole customer object as its receiver, so
                                // every item shares one CustomerVo instance.
                                quoteVo.setReceiver(customerVo);
                                quoteVos.add(quoteVo);
                            }
                        }
                    }
                    recyclerView.setAdapter(new InvoiceAdapter(quoteVos, getActivity()));
                    if (quoteVos.isEmpty()) {
                        view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                }
            } else if (tittle.contains("Reviews")) {
                if (customerHistoryVo != null) {
                    List<ReviewVo> reviewVos = new ArrayList<>();
                    if (customerHistoryVo.getReview() != null) {
                        for (ReviewVo reviewVo : customerHistoryVo.getReview().getContent()) {
                            if (reviewVo != null) {
                                // A fresh reviewer is built from the customer for each review,
                                // replacing any reviewer the review already had. The customer id
                                // fills both customerId and userId.
                                ReviewerVo reviewerVo = new ReviewerVo();
                                reviewerVo.setCustomerId(customerVo.getId());
                                if (customerVo.getEmail() != null)
                                    reviewerVo.setEmail(customerVo.getEmail());
                                if (customerVo.getMobileNumber() != null)
                                    reviewerVo.setMobileNumber(customerVo.getMobileNumber());
                                reviewerVo.setFirstName(customerVo.getFirstName());
                                reviewerVo.setLastName(customerVo.getLastName());
                                reviewerVo.setUserId(customerVo.getId());
                                reviewVo.setReviewer(reviewerVo);
                                reviewVos.add(reviewVo);
                            }
                        }
                    }
                    recyclerView.setAdapter(new ReviewsFragmentAdapter(reviewVos, getActivity()));
                    if (reviewVos.isEmpty()) {
                        view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                }
            } else {
                // A title matching no branch leaves the list without an adapter and shows the
                // empty view.
                view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
