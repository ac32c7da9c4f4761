/*
 * Shows a list of conversations in a vertical RecyclerView. onCreateView inflates the layout,
 * creates the adapter over a new empty list and attaches it, and nothing in this class ever adds
 * items to that list.
 */
package com.allator.pro.messaging.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.ConversationVo;
import com.allator.pro.messaging.adapters.MessagesFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessagesFragment extends Fragment {

    /**
     * Takes no arguments and puts nothing in the fragment's arguments bundle.
     */
    public static Fragment newInstance() {
        return new MessagesFragment();
    }

    private RecyclerView recyclerMessageView;
    private MessagesFragmentAdapter messagesFragmentAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View messagesView = inflater.inflate(R.layout.fragment_messages, container, false);

        recyclerMessageView = messagesView.findViewById(R.id.messages_recycler_view);

        // The adapter is given this list while it is still empty, so the screen shows no rows.
        List<ConversationVo> tempList = new ArrayList<>();

        messagesFragmentAdapter = new MessagesFragmentAdapter(tempList,getActivity());
        recyclerMessageView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerMessageView.setAdapter(messagesFragmentAdapter);
        // Tells the RecyclerView that content changes never change its own size, so it can skip a
        // full relayout when items change.
        recyclerMessageView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views bound before they move to the shared recycled pool.
        recyclerMessageView.setItemViewCacheSize(20);
        recyclerMessageView.setDrawingCacheEnabled(true);
        recyclerMessageView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);



        return messagesView;

    }

}
