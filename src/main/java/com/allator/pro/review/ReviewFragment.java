/*
 * Shows the reviews screen as two tabs and runs the flow for asking a customer for a new review.
 * The action button first asks the server whether the account may CREATE in the review module. If
 * so it opens a form dialog; otherwise it shows an upgrade or subscription notice. The form needs
 * a customer, read from the static AddNewCustomerActivity.customerVo, and a job description. A
 * second dialog then picks email, SMS or both, and addReview posts a ReviewVo; on success it logs
 * an analytics event and rebuilds the tabs.
 */
package com.allator.pro.review;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.ReviewFromType;
import com.allator.pro.apiManager.enums.ReviewType;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.apiManager.vo.ReviewVo;
import com.allator.pro.apiManager.vo.ReviewerVo;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.review.fragments.CompletedReviewsFragment;
import com.allator.pro.review.fragments.PendingReviewsFragment;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewFragment extends Fragment {
    public static ReviewFragment newInstance(String param1, String param2) {
        ReviewFragment fragment = new ReviewFragment();
        return fragment;
    }


    /**
     * Pager adapter backed by two parallel lists: addFragment appends to both, so index i gives a
     * page and its tab title. With the pages added in setupViewPager, getCount is 2, position 0 is
     * the pending page and position 1 the completed page. getItem and getPageTitle throw for
     * positions beyond what was added.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager supportMgr) {
            super(supportMgr);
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
         * Call this before the adapter is attached to a pager, as setupViewPager does, because
         * nothing here calls notifyDataSetChanged after the lists grow.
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

    /**
     * These point into the current request form and are reassigned each time it is built. They
     * stay null until the first click that passes the permission check.
     */
    TextView customerTxt;
    EditText description,popupComment;
    /**
     * Starts at the moment the fragment is created and keeps the last picked date, so the date
     * picker reopens on that day rather than today.
     */
    Calendar preferredTimeCalendar = Calendar.getInstance();
    /**
     * Non-null only once a permitted request form has been built. onResume treats it as the sign
     * that customerTxt has been assigned.
     */
    Dialog requestDialog;
    Button addBtn;
    /**
     * Set in onCreateView and used only to log the event after a successful request.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public static ReviewFragment newInstance() {
        ReviewFragment fragment = new ReviewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user comes back from the customer screen opened by the form's customer row,
        // this shows the static customerVo's first and last name. Checking requestDialog first
        // keeps customerTxt from being touched before the form has assigned it.
        if (requestDialog != null && AddNewCustomerActivity.customerVo != null) {
            customerTxt.setText(AddNewCustomerActivity.customerVo.getFirstName() + " " + AddNewCustomerActivity.customerVo.getLastName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared selection, so a later instance of this screen starts with no customer
        // and its form asks for one again.
        AddNewCustomerActivity.customerVo = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        ViewPager viewPager = view.findViewById(R.id.pager);
        // The adapter is installed before setupWithViewPager, so the tab layout can build one tab
        // per page from getPageTitle.
        setupViewPager(viewPager);

        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        addBtn = view.findViewById(R.id.actionButton);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader stays up during the permission call and is dismissed in both
                // callbacks.
                final Dialog loadingDialog = Utility.loadingDialog(getContext());
                ApiInterface apiService = ApiClient.getClient(getContext()).create(ApiInterface.class);
                // Owners send their own auth id and anyone else sends the owner user id, so an
                // employee is checked against the owner's permissions.
                Call<ResponseWrapper<PermissionVo>> permissionCall = apiService.checkAccessPermission(StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(), "Review", "INDEPENDENT_REVIEW");
                permissionCall.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseWrapper<PermissionVo>> call, @NonNull Response<ResponseWrapper<PermissionVo>> response) {
                        Utility.dismissProgressDialog(loadingDialog);
                        // A failed HTTP status or a null list ends here, with only the loader
                        // closed and nothing shown.
                        if (response.isSuccessful()) {
                            if (response.body().getList() != null) {
                                boolean hasViewAccess = false;

                                // Access is granted as soon as any entry is named CREATE, ignoring
                                // case. For example, a list of VIEW then create sets the flag on
                                // its second entry and stops. Other entries do not matter.
                                for (PermissionVo access : response.body().getList()) {
                                    if (access.getName().equalsIgnoreCase("CREATE")) {
                                        hasViewAccess = true;
                                        break;
                                    }
                                }

                                if (hasViewAccess) {
                                    // Assigns the field, which onResume later relies on, and wraps
                                    // the context in the dialogAnimation style.
                                    requestDialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.dialogAnimation));

                                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    requestDialog.setContentView(R.layout.add_new_review);
                                    // The window is sized after setContentView: full width,
                                    // content height, centered, with a transparent background so
                                    // only the layout's own drawing shows.
                                    requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    requestDialog.setCancelable(true);
                                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    LinearLayout selectCustomerView = requestDialog.findViewById(R.id.customerView);
                                    customerTxt = requestDialog.findViewById(R.id.customerTxt);
                                    description = requestDialog.findViewById(R.id.description);
                                    LinearLayout calendarView = requestDialog.findViewById(R.id.preferredTimeView);
                                    popupComment = requestDialog.findViewById(R.id.popupComment);

                                    Button requestReview = requestDialog.findViewById(R.id.requestReview);
                                    Button closeBtn = requestDialog.findViewById(R.id.closeBtn);
                                    final TextView preferredTimeTxt = requestDialog.findViewById(R.id.preferredTimeTxt);

                                    closeBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            requestDialog.dismiss();
                                        }
                                    });

                                    // Opens the customer screen. The chosen customer comes back
                                    // through the static field and is displayed by onResume.
                                    selectCustomerView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent addCustomer = new Intent(v.getContext(), AddNewCustomerActivity.class);
                                            startActivity(addCustomer);
                                        }
                                    });

                                    // DatePicker reports a zero-based month, as Calendar.MONTH
                                    // expects, so the values are copied directly. The text shows
                                    // an abbreviated US month, a two-digit day and a four-digit
                                    // year. The time-of-day fields keep the values from when the
                                    // calendar was created.
                                    final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                              int dayOfMonth) {

                                            preferredTimeCalendar.set(Calendar.YEAR, year);
                                            preferredTimeCalendar.set(Calendar.MONTH, monthOfYear);
                                            preferredTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


                                            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                                            String time = sdf.format(preferredTimeCalendar.getTime());
                                            preferredTimeTxt.setText(time);

                                        }

                                    };

                                    calendarView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DatePickerDialog dialog = new DatePickerDialog(getContext(), date, preferredTimeCalendar.get(Calendar.YEAR), preferredTimeCalendar.get(Calendar.MONTH), preferredTimeCalendar.get(Calendar.DAY_OF_MONTH));
                                            // Caps the picker at the current time, so only today
                                            // or earlier days can be chosen.
                                            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                                            dialog.show();
                                        }
                                    });

                                    requestReview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The customer is checked before the description, so
                                            // when both are missing only the select-customer toast
                                            // appears. The comment field is not required.
                                            if (AddNewCustomerActivity.customerVo != null) {
                                                if (!description.getText().toString().isEmpty()) {
                                                    // The form is dismissed, but the fields still hold
                                                    // its views, so addReview can read the description
                                                    // and comment text afterwards.
                                                    requestDialog.dismiss();
                                                    // This local shadows the field. Inside this block
                                                    // requestDialog is the channel-choice popup, while
                                                    // the form stays in the field.
                                                    final Dialog requestDialog = new Dialog(new androidx.appcompat.view.ContextThemeWrapper(getContext(), R.style.dialogAnimation));

                                                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    requestDialog.setContentView(R.layout.schedule_popup);
                                                    requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                                    requestDialog.setCancelable(true);
                                                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                                                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                                    final RadioButton radioEmail = requestDialog.findViewById(R.id.radioEmail);
                                                    final RadioButton radioSms = requestDialog.findViewById(R.id.radioSms);
                                                    final RadioButton radioBoth = requestDialog.findViewById(R.id.radioBoth);

                                                    Button positivebutton = requestDialog.findViewById(R.id.positivebutton);
                                                    Button negativebutton = requestDialog.findViewById(R.id.negativebutton);

                                                    // Channels without contact data are disabled. No
                                                    // email disables Email and Both; no mobile disables
                                                    // SMS and Both. With neither, all three are off and
                                                    // the positive button can only show the
                                                    // select-an-option toast.
                                                    if (AddNewCustomerActivity.customerVo != null) {
                                                        if (AddNewCustomerActivity.customerVo.getEmail() == null || AddNewCustomerActivity.customerVo.getEmail().isEmpty()) {
                                                            radioBoth.setEnabled(false);
                                                            radioEmail.setEnabled(false);
                                                        }

                                                        if (AddNewCustomerActivity.customerVo.getMobileNumber() == null || AddNewCustomerActivity.customerVo.getMobileNumber().isEmpty()) {
                                                            radioBoth.setEnabled(false);
                                                            radioSms.setEnabled(false);
                                                        }
                                                    }

                                                    positivebutton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // At least one channel must be checked. When the
                                                            // name check fails, the channel popup stays open and
                                                            // the profile prompt appears over it; otherwise the
                                                            // popup closes and the request is sent.
                                                            if (radioBoth.isChecked() || radioEmail.isChecked() || radioSms.isChecked()) {
                                                                // Users still carrying the default name are asked to update their profile first
                                                                if (!StaticInfo.getUserName().contains("iTrust")) {

                                                                    requestDialog.dismiss();
                                                                    addReview();
                                                                } else {
                                                                    showUpdatePersonalInfoPopup();
                                                                }
                                                            } else
                                                                Toast.makeText(getContext(), R.string.please_select_an_option, Toast.LENGTH_LONG).show();
                                                        }
                                                    });

                                                    negativebutton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            requestDialog.dismiss();
                                                        }
                                                    });

                                                    // Each channel listener sets both flags on the
                                                    // static customerVo when that button becomes checked.
                                                    radioEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                            // Only a check event changes the flags, so a button
                                                            // losing its check never overwrites what the newly
                                                            // checked button set.
                                                            if (!isChecked) return;
                                                            AddNewCustomerActivity.customerVo.setSendMail(true);
                                                            AddNewCustomerActivity.customerVo.setSendSms(false);
                                                        }
                                                    });

                                                    radioSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                            if (!isChecked) return;
                                                            AddNewCustomerActivity.customerVo.setSendMail(false);
                                                            AddNewCustomerActivity.customerVo.setSendSms(true);
                                                        }
                                                    });

                                                    radioBoth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                            if (!isChecked) return;
                                                            AddNewCustomerActivity.customerVo.setSendMail(true);
                                                            AddNewCustomerActivity.customerVo.setSendSms(true);
                                                        }
                                                    });

                                                    requestDialog.show();

                                                } else {
                                                    Toast.makeText(getContext(), R.string.please_enter_job_description, Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getContext(), R.string.please_select_your_customer, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                    // Shows the form built above. Nothing is sent until
                                    // requestReview passes its checks and a channel is confirmed.
                                    requestDialog.show();
                                } else {
                                    // Without a CREATE entry, the notice replaces the form, and
                                    // the requestDialog field keeps whatever it held before.
                                    showUpgradePopUp();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseWrapper<PermissionVo>> call, @NonNull Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        // A network failure here is only logged. The user sees the loader close
                        // and nothing else.
                        Log.e("Error", t.toString());
                    }
                });
            }

            // Non-cancelable prompt whose only visible button closes it and opens ProfileActivity.
            // The review is not sent on this path.
            private void showUpdatePersonalInfoPopup() {
                final Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.dialogAnimation));

                requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                requestDialog.setCancelable(false);
                requestDialog.getWindow().setGravity(Gravity.CENTER);
                requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView title = requestDialog.findViewById(R.id.tilltle);
                TextView description = requestDialog.findViewById(R.id.description);
                Button UpdateBtn = requestDialog.findViewById(R.id.positivebutton);
                Button CancelBtn = requestDialog.findViewById(R.id.negativebutton);
                title.setText(R.string.personalize_your_business);
                description.setText(R.string.please_update_your_personal_info);
                CancelBtn.setVisibility(View.GONE);
                UpdateBtn.setText(R.string.update);

                CancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestDialog.dismiss();
                        addReview();

                    }
                });

                UpdateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestDialog.dismiss();
                        Intent updateProfile = new Intent(getContext(), ProfileActivity.class);
                        startActivity(updateProfile);

                    }
                });

                requestDialog.show();
            }

            // Builds the request from the static customer and the form. Id, names, email and
            // mobile go into a ReviewerVo; the description and comment come from the form's
            // fields; the types are fixed to CUSTOMER and PROS, and the review starts unpublished
            // and unshared. It relies on customerVo being set, which requestReview checked before
            // opening the channel popup.
            private void addReview() {
                ReviewVo reviewVo = new ReviewVo();
                ReviewerVo reviewerVo = new ReviewerVo();
                reviewerVo.setCustomerId(AddNewCustomerActivity.customerVo.getId());
                reviewerVo.setFirstName(AddNewCustomerActivity.customerVo.getFirstName());
                reviewerVo.setLastName(AddNewCustomerActivity.customerVo.getLastName());
                reviewerVo.setEmail(AddNewCustomerActivity.customerVo.getEmail());
                reviewerVo.setMobileNumber(AddNewCustomerActivity.customerVo.getMobileNumber());
                reviewVo.setReviewer(reviewerVo);
                reviewVo.setReviewFromType(ReviewFromType.CUSTOMER);
                reviewVo.setReviewType(ReviewType.PROS);
                reviewVo.setDescription(description.getText().toString());
                reviewVo.setReviewer(reviewerVo);
                reviewVo.setPublished(false);
                reviewVo.setShared(false);
                reviewVo.setReviewText(popupComment.getText().toString());

                // Uses the caller's own auth id, unlike the permission check, which may send the
                // owner's id.
                reviewVo.setUserId(StaticInfo.user.getAuthUserId());
                final Dialog loadingDialog = Utility.loadingDialog(getContext());
                ApiInterface apiService = ApiClient.getClient(getContext()).create(ApiInterface.class);
                Call<ResponseWrapper<Long>> addReviewCall = apiService.addReview(reviewVo);
                addReviewCall.enqueue(new Callback<ResponseWrapper<Long>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseWrapper<Long>> call, @NonNull Response<ResponseWrapper<Long>> response) {
                        Utility.dismissProgressDialog(loadingDialog);
                        // Success needs an HTTP success, a body and non-null data. Each of the
                        // three other cases shows the same generic toast.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getData() != null) {
                                    final Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.dialogAnimation));

                                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                    requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    requestDialog.setCancelable(true);
                                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    TextView title = requestDialog.findViewById(R.id.tilltle);
                                    TextView description = requestDialog.findViewById(R.id.description);
                                    Button OkBtn = requestDialog.findViewById(R.id.positivebutton);
                                    Button CancelBtn = requestDialog.findViewById(R.id.negativebutton);


                                    // The analytics event is logged only on this success path,
                                    // before the confirmation is shown.
                                    mFirebaseAnalytics.logEvent("REVIEW_REQUESTED", Utility.getFireBaseParams());
                                    title.setText(R.string.review_requested);
                                    description.setText(R.string.we_hav_notified_your_customer);
                                    CancelBtn.setVisibility(View.GONE);
                                    OkBtn.setText(R.string.okay);

                                    CancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            requestDialog.dismiss();
                                        }
                                    });

                                    OkBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            requestDialog.dismiss();
                                            // After the user acknowledges, a fresh adapter is
                                            // installed on the pager captured from onCreateView.
                                            setupViewPager(viewPager);
                                        }
                                    });

                                    requestDialog.show();
                                } else {
                                    Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseWrapper<Long>> call, @NonNull Throwable t) {
                        Utility.dismissProgressDialog(loadingDialog);
                        Log.e("Error", t.toString());
                        // Unlike the permission check, a network failure here also shows the
                        // generic toast.
                        Toast.makeText(getContext(), Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return view;
    }

    /**
     * Non-cancelable notice shown when CREATE access is missing, so a button must be used to leave
     * it. Owners get Subscribe, which opens PlansActivity, and Cancel. Other users get the
     * employee message with a single Okay button.
     */
    private void showUpgradePopUp() {
        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.dialogAnimation));

        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = requestDialog.findViewById(R.id.tilltle);
        TextView description = requestDialog.findViewById(R.id.description);
        Button OkBtn = requestDialog.findViewById(R.id.positivebutton);
        Button CancelBtn = requestDialog.findViewById(R.id.negativebutton);
        // The branch follows the same owner test used to pick the id for the permission call.
        if (StaticInfo.isCompanyOwner()) {
            title.setText(R.string.grow_your_business_caps);
            description.setText(R.string.subscribe_to_be_like_PRO);
            CancelBtn.setText(R.string.cancel);
            OkBtn.setText(R.string.subscribe);

            CancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDialog.dismiss();
                }
            });

            OkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDialog.dismiss();
                    Intent upgrade = new Intent(getContext(), PlansActivity.class);
                    startActivity(upgrade);

                }
            });

        } else {
            title.setText(R.string.your_subscription);
            description.setText(R.string.employee_sub_message);
            OkBtn.setText(R.string.okay);
            CancelBtn.setVisibility(View.GONE);

            OkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDialog.dismiss();
                }
            });
        }

        requestDialog.show();
    }

    /**
     * Builds a new adapter on the child fragment manager, with the pending page first and the
     * completed page second. It is called at creation and again after a successful request. Using
     * the child manager ties the page fragments to this fragment's lifecycle.
     */
    private void setupViewPager(ViewPager viewPager) {
        ReviewFragment.Adapter adapter = new ReviewFragment.Adapter(getChildFragmentManager());
        adapter.addFragment(new PendingReviewsFragment(), "PENDING REVIEWS");
        adapter.addFragment(new CompletedReviewsFragment(), "REVIEWS");
        viewPager.setAdapter(adapter);
    }
}
