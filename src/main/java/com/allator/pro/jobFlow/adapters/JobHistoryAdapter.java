/*
 * Lists a job's history entries, each showing its status name, description and last update date.
 * For entries that request or confirm a visit or job schedule, binding also fetches the schedule
 * event from the API. When the reply arrives, the description is rewritten with the event's
 * proposed or confirmed dates. The description view's tag holds the entry it was bound for, and
 * each callback checks it by reference, so a reply is applied only while the holder still shows
 * that entry. Tapping a quote or approved-quote entry opens QuoteActivity.
 */
package com.allator.pro.jobFlow.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.JobStatus;
import com.allator.pro.apiManager.enums.ProposedDateStatus;
import com.allator.pro.apiManager.vo.EventVo;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.apiManager.vo.ProposedDateVo;
import com.allator.pro.jobFlow.QuoteActivity;
import com.allator.pro.utilities.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobHistoryAdapter extends RecyclerView.Adapter<JobHistoryAdapter.MyViewHolder>{
    /**
     * The caller's list, read by position; getItemCount returns its size.
     */
    private List<JobHistoryVo> histories;

    /**
     * Holds the row views from the view_history layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTxt;
        private TextView descriptionTxt;
        private TextView updatedDateTxt;
        private LinearLayout linearLayout;
        private ImageView alertImg;
        private ImageView typeIcon;

        public MyViewHolder(View view) {
            super(view);
            titleTxt = view.findViewById(R.id.title);
            descriptionTxt = view.findViewById(R.id.description);
            updatedDateTxt = view.findViewById(R.id.date);
            linearLayout=view.findViewById(R.id.linearLayout);
            typeIcon=view.findViewById(R.id.typeIcon);
        }
    }

    public JobHistoryAdapter(List<JobHistoryVo> histories) {
        this.histories = histories;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final JobHistoryVo historyVo = histories.get(position);
        // getStatus must be non-null here: its name becomes the title and the branches below
        // compare it.
        holder.titleTxt.setText(historyVo.getStatus().getName());
        // The plain description is set on every bind, so a recycled row does not keep dates
        // fetched for an earlier entry; a later reply may replace it.
        holder.descriptionTxt.setText(historyVo.getDescription());
        // Tagging the view with this entry lets the schedule callbacks compare by reference and
        // skip replies meant for an entry this holder no longer shows.
        holder.descriptionTxt.setTag(historyVo);
        holder.updatedDateTxt.setText(Utility.getDate(historyVo.getLastUpdatedOn()));

        // Requested schedules list every proposed date; the confirmed branch below lists only
        // confirmed ones.
        if(historyVo.getStatus().equals(JobStatus.VISIT_REQUESTED) || historyVo.getStatus().equals(JobStatus.JOB_SCHEDULE_REQUESTED)){
            final StringBuffer proposedDate = new StringBuffer();
            // Entries without a schedule keep their plain description and send no request.
            if(null !=historyVo.getSchedule()) {
                ApiClient.getClient(holder.titleTxt.getContext()).create(ApiInterface.class).getSchedule(historyVo.getSchedule().getId()).enqueue(new Callback<ResponseWrapper<EventVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<EventVo>> call, Response<ResponseWrapper<EventVo>> response) {
                        if (holder.descriptionTxt.getTag() == historyVo && response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                            try {
                                EventVo eventVo = response.body().getData();
                                StringBuffer date = new StringBuffer();
                                try {
                                    long startTime;
                                    String concatDates = "";
                                    for(ProposedDateVo proposedDateVo: eventVo.getProposedDates()){
                                        startTime = proposedDateVo.getStartTime();
                                        // Each date is followed by two spaces, e.g. two proposals
                                        // give "d1  d2  " with a trailing gap.
                                        date.append(Utility.getDate(startTime)+"  ");
                                    }
                                    concatDates = date.toString();
                                    holder.descriptionTxt.setText("You have requested the following dates: " + concatDates);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    holder.descriptionTxt.setText("You have sent request to visit.");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A failed request leaves the plain description in place.
                    @Override
                    public void onFailure(Call<ResponseWrapper<EventVo>> call, Throwable t) {

                    }
                });
            }
        }
        else if(historyVo.getStatus().equals(JobStatus.VISIT_SCHEDULED) || historyVo.getStatus().equals(JobStatus.JOB_SCHEDULE_CONFIRMED)){
            final StringBuffer proposedDate = new StringBuffer();
            if(null !=historyVo.getSchedule()) {
                ApiClient.getClient(holder.titleTxt.getContext()).create(ApiInterface.class).getSchedule(historyVo.getSchedule().getId()).enqueue(new Callback<ResponseWrapper<EventVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<EventVo>> call, Response<ResponseWrapper<EventVo>> response) {
                        if (holder.descriptionTxt.getTag() == historyVo && response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                            try {
                                EventVo eventVo = response.body().getData();
                                StringBuffer confirmedDate = new StringBuffer();
                                try {
                                    for(ProposedDateVo proposedDateVo: eventVo.getProposedDates()){
                                        // Only CONFIRMED proposals count. A proposal with a null
                                        // status throws here, and the row keeps its plain
                                        // description.
                                        if(proposedDateVo.getStatus().equals(ProposedDateStatus.CONFIRMED))
                                            confirmedDate.append(Utility.getDate(proposedDateVo.getStartTime())+"  ");
                                    }
                                    // Every period in the description is removed, not only the
                                    // last one, e.g. "Visit scheduled." becomes "Visit scheduled
                                    // on d1  ". With no confirmed dates the text ends in " on ".
                                    holder.descriptionTxt.setText(historyVo.getDescription().replace(".", "") +" on "+ confirmedDate);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<EventVo>> call, Throwable t) {

                    }
                });
            }
        }

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the job's quote entries open the quote editor: a quote's entry revises the
                // quote; the approved quote's entry makes the invoice that QuoteActivity seeds from it.
                if (JobStatus.QUOTE.equals(historyVo.getStatus()) || JobStatus.APPROVED_QUOTE.equals(historyVo.getStatus())) {
                    Intent intent = new Intent(view.getContext(), QuoteActivity.class);
                    intent.putExtra("isInvoice", JobStatus.APPROVED_QUOTE.equals(historyVo.getStatus()));
                    view.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public JobHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed only for layout params; RecyclerView attaches the row itself.
        View itemView= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_history, viewGroup, false);
        return new JobHistoryAdapter.MyViewHolder(itemView);
    }
}
