/*
 * Binds a list of jobs into list rows that show either an existing review or the homeowner's
 * details with a button to request a review. Tapping the button starts a chain of dialogs and
 * network calls: a confirmation, then a permission check on the server, then either a dialog to
 * choose a channel or an upgrade prompt, and finally the request itself. The job list and the
 * activity passed to the constructor are shared by all rows, and the activity is the context for
 * every dialog, API client and started screen. Each call is asynchronous through Retrofit's
 * enqueue, so every later dialog is opened from the callback of the step before it. A loading
 * dialog is created before each call and dismissed in both its success and failure callbacks.
 */
package com.allator.pro.review.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CustomerVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A RecyclerView adapter with one row layout and one view holder type. Every dialog it builds,
 * apart from the channel picker, reuses the same alert layout and fills in its own title, text and
 * buttons.
 */
public class PedningReviewAdapter extends RecyclerView.Adapter<PedningReviewAdapter.MyViewHolder> {

    /**
     * Stored as the reference given to the constructor. getItemCount and onBindViewHolder both
     * read it, so its size and its order decide the rows shown.
     */
    private List<JobVo> jobs;
    /**
     * Used as the context for dialogs, themed wrappers, API clients, toasts and startActivity
     * calls. It must stay valid for as long as a request callback can still arrive.
     */
    Activity activity;

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Wraps the whole bind. If any step throws, for example because a review has no reviewer,
        // the stack trace is printed and the row is left part-updated. Views set before the
        // failure keep their new values, and the rest keep whatever the recycled holder showed
        // before.
        try {

            // Declared final so that the anonymous listeners can read it. sendRequest later takes
            // the job id from this same object.
            final JobVo job = jobs.get(position);

            // A job that already has a review shows that review's text, its reviewer's name and
            // its creation date, and hides the request button.
            if (job.getReviewVo() != null) {
                holder.serviceNameTxt.setText(job.getReviewVo().getDescription());
                holder.homeownerTxt.setText(job.getReviewVo().getReviewer().getFirstName() + " " + job.getReviewVo().getReviewer().getLastName());
                // The location view is reused here to show a fixed message in place of an address.
                holder.location.setText(R.string.you_have_requested_for_a_review);
                holder.requestReviewButton.setVisibility(View.GONE);

                holder.createdDateTxt.setText(Utility.getDate(job.getReviewVo().getCreatedOn()));
            } else {
                // Set back to visible on purpose. Holders are recycled, so a holder last bound to
                // a reviewed job would still have the button hidden.
                holder.requestReviewButton.setVisibility(View.VISIBLE);
                holder.serviceNameTxt.setText(job.getService());
                holder.createdDateTxt.setText(Utility.getDate(job.getLastUpdatedOn()));
                holder.homeownerTxt.setText(job.getHomeOwnerFirstName() + " " + job.getHomeOwnerLastName());
                holder.location.setText(job.getPropertyDisplayAddress());
                // The underline is added with a bitwise OR. Binding the same holder many times
                // leaves the flags unchanged after the first time.
                holder.requestReviewButton.setPaintFlags(holder.requestReviewButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }

            // Set on every bind, even when the button is hidden. This replaces the listener left
            // by the holder's previous job, so a click always works with the current row's job.
            holder.requestReviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // custom dialog
                    final Dialog requestDialog = new Dialog(
                            new ContextThemeWrapper(activity, R.style.dialogAnimation));
                    // Android requires the window feature to be requested before setContentView.
                    // Swapping these two lines would throw.
                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                    // The width is stretched to the parent and the height wraps the content. The
                    // transparent background below lets the layout's own shape show without the
                    // default dialog frame.
                    requestDialog.getWindow()

                            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Not cancelable, so only the two buttons can close this confirmation.
                    requestDialog.setCancelable(false);
                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // These ids come from the shared alert layout. The same four lookups repeat in
                    // every dialog built from it.
                    TextView tilltle = (TextView) requestDialog.findViewById(R.id.tilltle);
                    TextView description = (TextView) requestDialog.findViewById(R.id.description);

                    Button positive = (Button) requestDialog.findViewById(R.id.positivebutton);
                    Button negative = (Button) requestDialog.findViewById(R.id.negativebutton);

                    tilltle.setText(R.string.request_review);
                    description.setText(R.string.do_you_like_to_rquest_the_review);
                    negative.setText(R.string.later);
                    positive.setText(R.string.request);

                    // Confirming closes this dialog and starts the permission check. Declining
                    // only closes it.
                    positive.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The confirmation is closed before the loading dialog appears, so the
                            // two never stack on screen.
                            requestDialog.dismiss();

                            final Dialog loadingDialog = Utility.loadingDialog(activity);

                            // Permissions are checked against the company owner's account. An
                            // owner passes their own auth user id, and any other user passes their
                            // owner's user id, so an employee gets their owner's permissions.
                            ApiClient
                                    .getClient(activity)
                                    .create(ApiInterface.class)
                                    .checkAccessPermission(StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(), "Review", "JOB_Reviews")
                                    .enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
                                        @Override
                                        public void onResponse(Call<ResponseWrapper<PermissionVo>> call, Response<ResponseWrapper<PermissionVo>> response) {
                                            // The loading dialog is dismissed before the response
                                            // is inspected, so it closes whatever the outcome.
                                            Utility.dismissProgressDialog(loadingDialog);
                                            if (response.isSuccessful()) {


                                                // Scans the returned permissions for one named
                                                // CREATE, ignoring case. For example, [VIEW, create]
                                                // sets the flag on the second entry and stops there,
                                                // while [VIEW] leads to the upgrade popup. A null
                                                // list shows neither dialog.
                                                boolean flag = false;
                                                if (response.body().getList() != null) {
                                                    for (PermissionVo permissionVo : response.body().getList()) {
                                                        if (permissionVo.getName().equalsIgnoreCase("CREATE")) {
                                                            flag = true;
                                                            break;
                                                        }
                                                    }
                                                    if (flag) {
                                                        // Builds the request body from the homeowner fields
                                                        // of this job. The id is set only when the job has
                                                        // one.
                                                        final CustomerVo customerVo = new CustomerVo();

                                                        if (job.getHomeOwnerId() != null) {
                                                            customerVo.setId(Long.valueOf(job.getHomeOwnerId()));
                                                        }
                                                        customerVo.setFirstName(job.getHomeOwnerFirstName());
                                                        customerVo.setLastName(job.getHomeOwnerLastName());
                                                        customerVo.setEmail(job.getHomeOwnerEmail());
                                                        customerVo.setMobileNumber(job.getHomeOwnerMobile());

                                                        // A second dialog for choosing how the request is
                                                        // delivered. It uses the appcompat version of the
                                                        // themed wrapper with the same animation style.
                                                        final Dialog dialog = new Dialog(
                                                                new androidx.appcompat.view.ContextThemeWrapper(activity, R.style.dialogAnimation));
                                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        dialog.setContentView(R.layout.schedule_popup);
                                                        dialog.getWindow()

                                                                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                                        // Unlike the alert dialogs, this one can be
                                                        // cancelled with back or a tap outside, which leaves
                                                        // without sending anything.
                                                        dialog.setCancelable(true);
                                                        dialog.getWindow().setGravity(Gravity.CENTER);
                                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                                        final RadioButton radioEmail = (RadioButton) dialog.findViewById(R.id.radioEmail);
                                                        final RadioButton radioSms = (RadioButton) dialog.findViewById(R.id.radioSms);
                                                        final RadioButton radioBoth = (RadioButton) dialog.findViewById(R.id.radioBoth);

                                                        Button positive = (Button) dialog.findViewById(R.id.positivebutton);
                                                        Button negative = (Button) dialog.findViewById(R.id.negativebutton);

                                                        // Channels are disabled when the matching contact
                                                        // detail is null or empty. For example, an empty
                                                        // email with a mobile number present leaves only the
                                                        // SMS option enabled. If both are missing, all three
                                                        // options are disabled.
                                                        if (customerVo.getEmail() == null || customerVo.getEmail().isEmpty()) {
                                                            radioBoth.setEnabled(false);
                                                            radioEmail.setEnabled(false);
                                                        }

                                                        if (customerVo.getMobileNumber() == null || customerVo.getMobileNumber().isEmpty()) {
                                                            radioBoth.setEnabled(false);
                                                            radioSms.setEnabled(false);
                                                        }

                                                        // Accepts only once one of the options is checked.
                                                        // By then, the checked-change listeners below have
                                                        // already written the matching mail and SMS flags
                                                        // into customerVo.
                                                        positive.setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View view) {
                                                                if (radioBoth.isChecked() || radioEmail.isChecked() || radioSms.isChecked()) {
                                                                    dialog.dismiss();

                                                                    // If the logged-in user name contains this fixed
                                                                    // marker, the user is asked to update their personal
                                                                    // info instead of sending right away. Otherwise the
                                                                    // request goes out directly.
                                                                    if (!StaticInfo.getUserName().contains("iTrust")) {
                                                                        sendRequest(customerVo);
                                                                    } else {
                                                                        showUpdatePersonalInfoPopup(customerVo);
                                                                    }
                                                                } else {
                                                                    // The dialog stays open so that the user can pick an
                                                                    // option and confirm again.
                                                                    Toast.makeText(activity, "Please select an option!", Toast.LENGTH_LONG).show();
                                                                }

                                                            }
                                                        });

                                                        negative.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        // Each option sets both flags, so the pair matches
                                                        // that option: email gives mail true and sms false.
                                                        // The listeners act only when b is true.
                                                        radioEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                            @Override
                                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                                if (!b) return;
                                                                customerVo.setSendMail(true);
                                                                customerVo.setSendSms(false);
                                                            }
                                                        });
                                                        radioSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                            @Override
                                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                                if (!b) return;
                                                                customerVo.setSendMail(false);
                                                                customerVo.setSendSms(true);
                                                            }
                                                        });
                                                        radioBoth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                            @Override
                                                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                                if (!b) return;
                                                                customerVo.setSendMail(true);
                                                                customerVo.setSendSms(true);
                                                            }
                                                        });
                                                        // The channel dialog is shown only after all of its
                                                        // listeners and enabled states are in place.
                                                        dialog.show();
                                                    } else {
                                                        // Reached when the list holds no CREATE entry.
                                                        showUpgradePopUp();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable t) {
                                            // On a network failure, the loading dialog closes and
                                            // the error is only logged. No message is shown to the
                                            // user on this path.
                                            Utility.dismissProgressDialog(loadingDialog);
                                            Log.e("Error", t.toString());
                                        }
                                    });
                        }
                    });

                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDialog.dismiss();
                        }
                    });
                    requestDialog.show();
                }

                // A helper on the click listener, called from the channel dialog. It has access to
                // the row's job and to the adapter's activity.
                private void showUpdatePersonalInfoPopup(CustomerVo customerVo) {
                    final Dialog requestDialog = new Dialog(
                            new ContextThemeWrapper(activity, R.style.dialogAnimation));
                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                    requestDialog.getWindow()

                            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    requestDialog.setCancelable(false);
                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView tilltle = (TextView) requestDialog.findViewById(R.id.tilltle);
                    TextView description = (TextView) requestDialog.findViewById(R.id.description);

                    Button positive = (Button) requestDialog.findViewById(R.id.positivebutton);
                    Button negative = (Button) requestDialog.findViewById(R.id.negativebutton);

                    // Reuses the shared alert layout with text that asks the user to update their
                    // personal info.
                    tilltle.setText(R.string.personalize_your_business);
                    description.setText(R.string.please_update_your_personal_info);

                    // Hiding the negative button leaves update as the only visible choice, and the
                    // dialog cannot be cancelled.
                    negative.setVisibility(View.GONE);
                    positive.setText(R.string.update);

                    // Closes the dialog, then sends the request with the channel flags already
                    // stored in customerVo.
                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDialog.dismiss();

                            sendRequest(customerVo);
                        }
                    });

                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Leaves for the profile screen. No review request is sent on this
                            // path.
                            requestDialog.dismiss();

                            final Intent intent = new Intent(activity, ProfileActivity.class);
                            activity.startActivity(intent);
                        }
                    });

                    requestDialog.show();

                }

                // Sends the review request for this row's job and reports the result. A success
                // dialog appears only when the call succeeds and the body's data is exactly true.
                // Every other outcome shows the same generic toast.
                private void sendRequest(CustomerVo customerVo) {

                    final Dialog loadingDialog = Utility.loadingDialog(activity);

                    ApiClient
                            .getClient(activity)
                            .create(ApiInterface.class)
                            .sendJobReviewRequest(job.getId(), customerVo)
                            .enqueue(new Callback<ResponseWrapper<Boolean>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {

                                    // The loading dialog is closed first, so it is gone before
                                    // either the success dialog or a toast appears.
                                    Utility.dismissProgressDialog(loadingDialog);
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            // Boolean.TRUE.equals treats null data the same as
                                            // false, and it avoids the exception that unboxing
                                            // null would throw.
                                            if (Boolean.TRUE.equals(response.body().getData())) {
                                                final Dialog requestDialog = new Dialog(
                                                        new ContextThemeWrapper(activity, R.style.dialogAnimation));
                                                requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                                requestDialog.getWindow()

                                                        .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                                requestDialog.setCancelable(false);
                                                requestDialog.getWindow().setGravity(Gravity.CENTER);
                                                requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                                TextView tilltle = (TextView) requestDialog.findViewById(R.id.tilltle);
                                                TextView description = (TextView) requestDialog.findViewById(R.id.description);

                                                Button positive = (Button) requestDialog.findViewById(R.id.positivebutton);
                                                Button negative = (Button) requestDialog.findViewById(R.id.negativebutton);

                                                tilltle.setText(R.string.request_send);
                                                description.setText(R.string.your_request_sent_successfully);

                                                // The success notice has a single okay button that
                                                // only closes it.
                                                negative.setVisibility(View.GONE);
                                                positive.setText(R.string.okay);

                                                positive.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        requestDialog.dismiss();
                                                    }
                                                });

                                                requestDialog.show();
                                            } else {
                                                // Reached when the server answers but its data is
                                                // false or null.
                                                Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // Reached when the call succeeds but has no body.
                                            Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Reached on a non-successful HTTP status.
                                        Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                                    // A transport failure closes the loading dialog, logs the
                                    // error and shows the same generic toast as the other
                                    // failures.
                                    Utility.dismissProgressDialog(loadingDialog);
                                    Log.e("Error", t.toString());
                                    Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();

                                }
                            });
                }
            });
        } catch (Exception e) {
            // The error is only printed, and the row stays as it was when the failure happened.
            e.printStackTrace();
        }
    }

    /**
     * Shown when the permission list has no CREATE entry. What it offers depends on whether the
     * current user is the company owner.
     */
    private void showUpgradePopUp() {

        final Dialog requestDialog = new Dialog(
                new ContextThemeWrapper(activity, R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
        requestDialog.getWindow()

                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tilltle = (TextView) requestDialog.findViewById(R.id.tilltle);
        TextView description = (TextView) requestDialog.findViewById(R.id.description);

        Button positive = (Button) requestDialog.findViewById(R.id.positivebutton);
        Button negative = (Button) requestDialog.findViewById(R.id.negativebutton);

        // An owner is offered a subscription, with a cancel button and a subscribe button that
        // opens the plans screen.
        if (StaticInfo.isCompanyOwner()) {

            tilltle.setText(R.string.grow_your_business_caps);
            description.setText(R.string.subscribe_to_be_like_PRO);
            negative.setText(R.string.cancel);
            positive.setText(R.string.subscribe);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDialog.dismiss();
                }
            });

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDialog.dismiss();

                    // The dialog is dismissed before the new screen starts, so it does not stay
                    // open behind it.
                    final Intent intent = new Intent(activity, PlansActivity.class);
                    activity.startActivity(intent);
                }
            });
        } else {

            // Any other user gets an information message with a single okay button, because only
            // the owner can act on the subscription.
            tilltle.setText(R.string.your_subscription);
            description.setText(R.string.employee_sub_message);

            positive.setText(R.string.okay);

            negative.setVisibility(View.GONE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestDialog.dismiss();
                }
            });
        }

        requestDialog.show();
    }

    @Override
    public int getItemCount() {
        // The row count follows the stored list directly. A null list would throw here.
        return jobs.size();
    }

    @NonNull
    @Override
    public PedningReviewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself. Passing the parent
        // still lets the row's layout params be resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_review_job, parent, false);
        return new PedningReviewAdapter.MyViewHolder(itemView);
    }

    /**
     * Stores both arguments as given. Nothing else changes the list or the activity afterwards.
     */
    public PedningReviewAdapter(List<JobVo> jobs, Activity activity) {
        this.jobs = jobs;
        this.activity = activity;
    }


    /**
     * Caches the row's views once per holder, so that binds do not repeat the findViewById
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView serviceNameTxt, createdDateTxt, location, homeownerTxt;
        private Button requestReviewButton;

        public MyViewHolder(View view) {
            super(view);
            // Each id must exist in the row layout. A missing one would leave its field null and
            // make the bind throw, which the try in onBindViewHolder catches.
            serviceNameTxt = view.findViewById(R.id.serviceName);
            createdDateTxt = view.findViewById(R.id.createdDate);
            location = view.findViewById(R.id.location);
            homeownerTxt = view.findViewById(R.id.homeownerName);
            requestReviewButton = view.findViewById(R.id.requestReview);
        }
    }
}
