package com.allator.pro.jobFlow.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.JobHistoryVo;
import com.allator.pro.jobFlow.adapters.JobHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The STATUS tab of JobDetailActivity: the job's history entries, newest first as the activity
 * passes them, shown with JobHistoryAdapter.
 */
public class JobHistoryFragment extends Fragment {

    /**
     * Static, like JobPhotosFragment's document: the last list passed to newInstance is what every
     * instance shows, also after the system recreates the fragment.
     */
    static List<JobHistoryVo> jobHistoryVos = new ArrayList<>();

    public JobHistoryFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(List<JobHistoryVo> jobHistoryVoList) {
        JobHistoryFragment fragment = new JobHistoryFragment();
        JobHistoryFragment.jobHistoryVos = jobHistoryVoList;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_history, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (jobHistoryVos != null && !jobHistoryVos.isEmpty()) {
            recyclerView.setAdapter(new JobHistoryAdapter(jobHistoryVos));
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
        return view;
    }
}
