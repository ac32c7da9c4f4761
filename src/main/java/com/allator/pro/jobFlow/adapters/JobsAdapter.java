/*
 * Shows one row per job with its service, description, status name and last-updated date, and puts
 * a badge on LEAD rows. Tapping a row opens JobDetailActivity when a connection is available. The
 * job's id goes in the intent and the whole job goes in StaticInfo.job. Some statuses also get an
 * overflow menu with a single Delete action. Delete calls the server behind a loading dialog and,
 * if the server confirms, takes the job out of the list through removeAt. The list is held by
 * reference, so each removal also shrinks the caller's list.
 */
package com.allator.pro.jobFlow.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.vo.JobVo;
import com.allator.pro.jobFlow.JobDetailActivity;
import com.allator.pro.utilities.BadgeViewUtil;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobsAdapter extends RecyclerView.Adapter<JobsAdapter.MyViewHolder> {

    /**
     * This is the caller's list, not a copy, so removeAt changes the same list the caller holds.
     */
    private List<JobVo> jobs;
    /**
     * Used as the context for badges, the popup menu, the loading dialog, the API client and
     * toasts.
     */
    private Activity activity;

    public JobsAdapter(List<JobVo> jobs, Activity activity) {
        this.jobs = jobs;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        JobVo job = jobs.get(position);
        holder.serviceNameTxt.setText(job.getService());
        holder.descriptionTxt.setText(job.getDescription());
        holder.statusTxt.setText(job.getStatus().getName());
        holder.updatedDateTxt.setText(Utility.getDate(job.getLastUpdatedOn()));


        // Only LEAD rows get a badge reading "1" on the status label. A recycled holder's badge
        // is taken off for any other status.
        if (job.getStatus().equals(JobStatus.LEAD)) {
            BadgeViewUtil badgeViewUtil = new BadgeViewUtil(activity, holder.statusTxt);
            badgeViewUtil.setText("1");
            badgeViewUtil.setBadgePosition(5);
            badgeViewUtil.show();
        } else {
            BadgeViewUtil.hide(holder.statusTxt);
        }


        // The listener is set again on every bind, so a recycled holder always opens the job now
        // bound to it and never a stale one.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection the tap starts nothing here.
                if (Utility.checkInternetConenction(view.getContext())) {
                    Intent intent = new Intent(view.getContext(), JobDetailActivity.class);
                    intent.putExtra("jobId", job.getId());
                    // The job is stored before the activity starts, so StaticInfo.job is set by
                    // the time JobDetailActivity is created.
                    StaticInfo.job = job;
                    view.getContext().startActivity(intent);
                }
            }
        });


        // The overflow button shows for these nine statuses and is hidden for any other. Because
        // visibility is set on every bind, a recycled holder never keeps the previous row's state.
        if (job.getStatus().equals(JobStatus.ACCEPTED) || job.getStatus().equals(JobStatus.ASSIGNED) || job.getStatus().equals(JobStatus.EMP_ACCEPTED) || job.getStatus().equals(JobStatus.EMP_CANCELLED) ||
                job.getStatus().equals(JobStatus.EMP_DECLINED) || job.getStatus().equals(JobStatus.DENY_REQUEST) || job.getStatus().equals(JobStatus.LEAD) || job.getStatus().equals(JobStatus.CANCELLED) || job.getStatus().equals(JobStatus.PENDING)) {
            holder.moreMenu.setVisibility(View.VISIBLE);
        } else {
            holder.moreMenu.setVisibility(View.GONE);
        }
        holder.moreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is rebuilt on each click with a single item. The listener matches that
                // item by its title string, so the two "Delete" literals must stay the same.
                PopupMenu popupMenu = new PopupMenu(activity, holder.moreMenu);
                popupMenu.getMenu().add("Delete");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getTitle().equals("Delete")) {
                            Long id = job.getId();
                            deleteJob(id);
                        }
                        // Returning true marks the click as handled for any item.
                        return true;
                    }
                });
                popupMenu.show();
            }

            // Shows a loading dialog and queues the delete request asynchronously. Both callbacks
            // dismiss the dialog before doing anything else.
            private void deleteJob(Long id) {
                final Dialog loadingDialog = Utility.loadingDialog(activity);
                ApiClient.getClient(activity)
                        .create(ApiInterface.class)
                        .deleteJob(id)
                        .enqueue(new Callback<ResponseWrapper<Boolean>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                                Utility.dismissProgressDialog(loadingDialog);
                                if (response.isSuccessful()) {
                                    // Boolean.TRUE.equals also handles null data. Data that is
                                    // false or null leaves the row in place and shows no message.
                                    if (Boolean.TRUE.equals(response.body().getData())) {
                                        // The job is looked up by object rather than by the bound
                                        // position, because other rows may have been removed while
                                        // the request was in flight. An index of -1 means the job
                                        // is already gone, and nothing happens.
                                        int index = jobs.indexOf(job);
                                        if (index >= 0) {
                                            removeAt(index);
                                        }
                                    }
                                } else {
                                    // A non-2xx response keeps the row and shows the generic error
                                    // toast.
                                    Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();

                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
                                Utility.dismissProgressDialog(loadingDialog);
                                Log.e("Error", t.toString());
                                Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }

    /**
     * Removes the job from the shared list and tells RecyclerView, then marks rows from that
     * position onward as changed so they rebind with their new positions. For example, removing
     * index 1 from 5 jobs leaves 4 jobs and calls notifyItemRemoved(1) and
     * notifyItemRangeChanged(1, 4).
     */
    public void removeAt(int position) {
        jobs.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, jobs.size());
    }


    @Override
    public int getItemCount() {
        // Follows the shared list, so it drops as soon as removeAt runs.
        return jobs.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_job, parent, false);
        return new MyViewHolder(view);
    }


    /**
     * Looks up the row's views once, when the holder is created, so binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView serviceNameTxt;
        private TextView descriptionTxt;
        private TextView statusTxt;
        private TextView updatedDateTxt;
        private LinearLayout linearLayout;
        private ImageButton moreMenu;

        public MyViewHolder(View view) {
            super(view);
            serviceNameTxt = (TextView) view.findViewById(R.id.serviceName);
            descriptionTxt = (TextView) view.findViewById(R.id.description);
            statusTxt = (TextView) view.findViewById(R.id.status);
            updatedDateTxt = (TextView) view.findViewById(R.id.updatedDate);
            linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            moreMenu = (ImageButton) view.findViewById(R.id.moreMenu);
        }
    }
}
