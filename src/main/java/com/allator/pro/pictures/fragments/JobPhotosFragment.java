/*
 * Sorts a job document's attachments into three horizontally scrolling photo rows: request photos,
 * before-work photos and after-work photos. The document is stored by newInstance in a static
 * field and read back each time the view is created. Each attachment goes to a row by the name of
 * its first attribute, and each row gets its own adapter tied to the current job's id. A floating
 * button opens the screen for adding photos.
 */
package com.allator.pro.pictures.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.allator.pro.R;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.DocAttachmentVo;
import com.allator.pro.apiManager.vo.DocumentVo;
import com.allator.pro.jobFlow.adapters.ImageListViewAdapter;
import com.allator.pro.jobFlow.adapters.SingleItemRowHolder;
import com.allator.pro.pictures.AddPhotosActivity;
import com.allator.pro.utilities.StaticInfo;

import java.util.ArrayList;
import java.util.List;

public class JobPhotosFragment extends Fragment {


    RecyclerView beforePhotosRecyclerView;
    RecyclerView afterPhotosRecyclerView;
    RecyclerView requestRecyclerView;
    /**
     * Static, so every instance of this fragment shares it, and each newInstance call replaces it
     * for all of them.
     */
    static DocumentVo documentVo = new DocumentVo();
    private List<String> afterImageList = new ArrayList<>();
    private List<String> beforeImageList = new ArrayList<>();
    private List<String> requestImageList = new ArrayList<>();
    FloatingActionButton floatingActionButton;
    public JobPhotosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment JobPhotosFragment.
     */
    public static JobPhotosFragment newInstance(DocumentVo documentVo) {
        JobPhotosFragment fragment = new JobPhotosFragment();
        // The document goes into the shared static field, not into fragment arguments, so
        // onCreateView renders whichever document was passed in last.
        JobPhotosFragment.documentVo = documentVo;
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_job_photos, container, false);

        requestRecyclerView = (RecyclerView) itemView.findViewById(R.id.request_image_view_list);
        beforePhotosRecyclerView = (RecyclerView) itemView.findViewById(R.id.before_work_image_view_list);
        afterPhotosRecyclerView = (RecyclerView) itemView.findViewById(R.id.after_work_image_view_list);
        floatingActionButton = itemView.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "fromJob" extra is set to true so the add-photos screen knows it was opened
                // from a job.
                Intent myIntent = new Intent(getContext(), AddPhotosActivity.class);
                myIntent.putExtra("fromJob", true); //Optional parameters
                JobPhotosFragment.this.startActivity(myIntent);

            }
        });
        try {
            // The lists are rebuilt on every view creation, so recreating the view does not add
            // the same attachments a second time.
            requestImageList = new ArrayList<String>();
            beforeImageList = new ArrayList<String>();
            afterImageList = new ArrayList<>();

            // A null or empty attachment list leaves all three lists empty, but the rows are still
            // bound and simply show no images.
            if (documentVo.getDocAttachmentList() != null && !documentVo.getDocAttachmentList().isEmpty()) {
                for (DocAttachmentVo attachment : documentVo.getDocAttachmentList()) {
                    // Each attachment needs at least one attribute. Only the first attribute's
                    // name is checked, as a substring match: a name containing "BEFORE_JOB_IMAGE"
                    // goes to the before row, one containing "AFTER_JOB_IMAGE" goes to the after
                    // row, and anything else goes to the request row. If an attachment has no
                    // attributes, the exception jumps to the catch, and none of the rows get an
                    // adapter.
                    if (attachment.getAttributes().get(0).getName().contains("BEFORE_JOB_IMAGE")) {
                        beforeImageList.add(attachment.getPhysicalFilename());

                    } else if (attachment.getAttributes().get(0).getName().contains("AFTER_JOB_IMAGE")) {
                        afterImageList.add(attachment.getPhysicalFilename());

                    } else {
                        requestImageList.add(attachment.getPhysicalFilename());

                    }

                }


            }

            SingleItemRowHolder.OnItemSelectedListener requestItemListener = new SingleItemRowHolder.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String realFileName) {

                }
            };

            // StaticInfo.job must already be set, because its id is read here for the adapter.
            ImageListViewAdapter requestListAdapter = new ImageListViewAdapter(getActivity(), requestImageList, requestItemListener, UploadType.REQUEST, false, StaticInfo.job.getId());
            // Fixed size lets the RecyclerView skip relayout of itself when the adapter's contents
            // change.
            requestRecyclerView.setHasFixedSize(true);
            // A horizontal, non-reversed layout makes each photo row scroll sideways.
            LinearLayoutManager requestLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            requestRecyclerView.setLayoutManager(requestLayoutManager);
            requestRecyclerView.setAdapter(requestListAdapter);

            SingleItemRowHolder.OnItemSelectedListener beforeItemListener = new SingleItemRowHolder.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String realFileName) {

                }
            };
            // The before row is set up the same way as the request row, with its own list and
            // listener.
            ImageListViewAdapter beforeListAdapter = new ImageListViewAdapter(getActivity(), beforeImageList, beforeItemListener, UploadType.REQUEST, false, StaticInfo.job.getId());
            beforePhotosRecyclerView.setHasFixedSize(true);
            LinearLayoutManager beforeLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            beforePhotosRecyclerView.setLayoutManager(beforeLayoutManager);
            beforePhotosRecyclerView.setAdapter(beforeListAdapter);

            SingleItemRowHolder.OnItemSelectedListener afterItemListener = new SingleItemRowHolder.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String realFileName) {

                }
            };
            // The after row is set up the same way again, using the after-work list.
            ImageListViewAdapter afterListAdapter = new ImageListViewAdapter(getActivity(), afterImageList, afterItemListener, UploadType.REQUEST, false, StaticInfo.job.getId());
            afterPhotosRecyclerView.setHasFixedSize(true);
            LinearLayoutManager afterLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            afterPhotosRecyclerView.setLayoutManager(afterLayoutManager);
            afterPhotosRecyclerView.setAdapter(afterListAdapter);
        } catch (Exception exp) {
            // Any failure while sorting or binding is only printed. Rows bound before the failure
            // keep their adapters, and the inflated view is still returned.
            exp.printStackTrace();
        }
        return itemView;
    }


}
