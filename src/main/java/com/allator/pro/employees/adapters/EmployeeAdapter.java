/*
 * Shows a list of invites as cards with name, email, formatted mobile number and invite status,
 * and turns each card into a job-assignment picker when the hosting activity was started with a
 * true selectEmployee extra. Tapping a JOINED invite opens a confirmation dialog; its Yes button
 * passes the intent's jobId extra and the invite user's auth id to assignJob. Tapping any other
 * status only shows a toast. assignJob sends the assignment asynchronously behind a loading dialog
 * and, when the response carries data, shows a success dialog whose button finishes the activity.
 */
package com.allator.pro.employees.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.InviteStatus;
import com.allator.pro.apiManager.vo.InviteVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.utilities.Utility;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.MyViewHolder> {
    /**
     * Backing list, read by position in onBindViewHolder and sized in getItemCount; the reference
     * is kept as passed, so later changes to it appear only after the caller notifies the adapter.
     */
    private List<InviteVo> inviteVos;
    /**
     * Supplies resources, dialogs, toasts and the API client, and its launching intent's extras
     * decide whether taps assign a job; assignJob finishes it after a successful assignment.
     */
    private Activity activity;

    public EmployeeAdapter(List<InviteVo> inviteVos, Activity activity) {
        this.inviteVos = inviteVos;
        this.activity = activity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView userNameTextView;
        private TextView emailTextView;
        private TextView mobileTextView;
        private TextView statusTextView;
        private RelativeLayout cardView;
        /**
         * Captured from the freshly inflated layout, before any bind changes it, so a recycled row
         * that was painted blue for JOINED can be reset to the layout's own colors.
         */
        private ColorStateList defaultStatusColors;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            userNameTextView = itemView.findViewById(R.id.userName);
            emailTextView = itemView.findViewById(R.id.email);
            mobileTextView = itemView.findViewById(R.id.mobile);
            cardView = itemView.findViewById(R.id.cardView);
            statusTextView = itemView.findViewById(R.id.status);
            defaultStatusColors = statusTextView.getTextColors();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        InviteVo inviteVo = inviteVos.get(position);
        holder.userNameTextView.setText(String.format("%s %s", inviteVo.getFirstName(), inviteVo.getLastName()));
        holder.emailTextView.setText(inviteVo.getEmail());
        // Visibility is set in both branches because holders are recycled, and a row hidden for a
        // missing number must reappear when it is reused for one that has a number.
        if (inviteVo.getMobileNumber() == null || inviteVo.getMobileNumber().isEmpty()) {
            holder.mobileTextView.setVisibility(View.GONE);
        } else {
            holder.mobileTextView.setVisibility(View.VISIBLE);
            // Captures three digits, three digits, then the remaining digits of the first run of
            // seven or more, so "5551234567" becomes "(555) 123-4567"; a value with no such run is
            // shown unchanged.
            holder.mobileTextView.setText(inviteVo.getMobileNumber().replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3"));
        }

        // Shows the enum constant's name as written, for example JOINED.
        holder.statusTextView.setText(inviteVo.getInviteStatus().name());
        // Both branches set a color so a recycled holder does not keep the blue from an earlier
        // JOINED row.
        if (inviteVo.getInviteStatus().equals(InviteStatus.JOINED)) {
            holder.statusTextView.setTextColor(activity.getResources().getColor(R.color.blueButton));
        } else {
            holder.statusTextView.setTextColor(holder.defaultStatusColors);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launching intent must carry extras, since requireNonNull throws on a tap
                // otherwise; when selectEmployee is false or absent, taps do nothing.
                if (Objects.requireNonNull(activity.getIntent().getExtras()).getBoolean("selectEmployee")) {
                    if (inviteVo.getInviteStatus().equals(InviteStatus.JOINED)) {
                        // The dialog is themed with the dialogAnimation style and made
                        // non-cancelable below, so only Yes or No can close it.
                        Dialog requestDialog = new Dialog(new ContextThemeWrapper(activity, R.style.dialogAnimation));
                        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                        Objects.requireNonNull(requestDialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        requestDialog.setCancelable(false);
                        requestDialog.getWindow().setGravity(Gravity.CENTER);
                        // The transparent window background lets the custom layout draw its own
                        // background instead of the default dialog frame.
                        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView titleTextView = requestDialog.findViewById(R.id.tilltle);
                        TextView descriptionTextView = requestDialog.findViewById(R.id.description);
                        Button positiveButton = requestDialog.findViewById(R.id.positivebutton);
                        Button negativeButton = requestDialog.findViewById(R.id.negativebutton);

                        titleTextView.setText("Are you sure?");
                        descriptionTextView.setText("Are you sure you want to assign this job to " + inviteVo.getFirstName() + " " + inviteVo.getLastName() + "?");

                        negativeButton.setText("No");
                        positiveButton.setText("Yes");

                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestDialog.dismiss();
                            }
                        });

                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismissing first leaves the loading dialog from assignJob as the
                                // only dialog on screen; a missing jobId extra would be read as 0
                                // by getLong.
                                requestDialog.dismiss();
                                assignJob(activity.getIntent().getExtras().getLong("jobId"), inviteVo.getUser().getAuthUserId());
                            }
                        });

                        requestDialog.show();
                    } else {
                        Toast.makeText(activity, "You can only assign to the joined employees.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Builds a JobHistoryVo holding only the job id and the assignee's auth id, enqueues it, and
     * reports the result on the UI thread, where Retrofit delivers callbacks on Android.
     */
    private void assignJob(long jobId, Long authUserId) {
        JobHistoryVo jobHistoryVo = new JobHistoryVo();
        JobVo jobVo = new JobVo();
        jobVo.setId(jobId);
        UserVo userVo = new UserVo();
        userVo.setAuthUserId(authUserId);
        jobHistoryVo.setJob(jobVo);
        jobHistoryVo.setAssignedTo(userVo);
        // The loading dialog is shown before enqueueing, and both onResponse and onFailure dismiss
        // it before doing anything else.
        Dialog loadingDialog = Utility.loadingDialog(activity);
        ApiInterface apiInterface = ApiClient.getClient(activity).create(ApiInterface.class);
        apiInterface.assignToEmployee(jobHistoryVo).enqueue(new Callback<ResponseWrapper<JobVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<JobVo>> call, Response<ResponseWrapper<JobVo>> response) {
                Utility.dismissProgressDialog(loadingDialog);
                // Success requires an HTTP 2xx status, a body, and non-null data inside it; each
                // other case gets the same generic toast.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            // Any exception while building the success dialog is only printed, so
                            // the user then sees neither a dialog nor a toast.
                            try {
                                Dialog requestDialog = new Dialog(new ContextThemeWrapper(activity, R.style.dialogAnimation));
                                requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                requestDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                requestDialog.setCancelable(false);
                                requestDialog.getWindow().setGravity(Gravity.CENTER);
                                requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                TextView titleTextView = requestDialog.findViewById(R.id.tilltle);
                                TextView descriptionTextView = requestDialog.findViewById(R.id.description);
                                Button positiveButton = requestDialog.findViewById(R.id.positivebutton);
                                Button negativeButton = requestDialog.findViewById(R.id.negativebutton);
                                titleTextView.setText("Job has been assigned!");

                                descriptionTextView.setText("Job has been assigned successfully!");
                                // A single-button dialog: the OK button is the only way out
                                // because the dialog is not cancelable.
                                negativeButton.setVisibility(View.GONE);
                                positiveButton.setText(activity.getString(R.string.okay));
                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestDialog.dismiss();
                                        // Finishing the activity ends the selection flow once the
                                        // assignment has been confirmed by the server.
                                        activity.finish();
                                    }
                                });
                                requestDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<JobVo>> call, Throwable t) {
                Utility.dismissProgressDialog(loadingDialog);
                // Network errors and response-conversion errors arrive here rather than in
                // onResponse.
                Log.e("Error", t.toString());
                Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return inviteVos.size();
    }
}
