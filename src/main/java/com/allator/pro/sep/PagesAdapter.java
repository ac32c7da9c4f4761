/*
 * Binds each page's name and category to a row and reports row taps to a listener by adapter
 * position. The list is taken by reference in the constructor, so the owner changes it and calls
 * notifyDataSetChanged. setInterFace must be called before any row is tapped.
 */
package com.allator.pro.sep;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;

import java.util.ArrayList;

public class PagesAdapter extends RecyclerView.Adapter<PagesAdapter.PagesViewHolder> {

    /**
     * Implemented by the hosting activity, which receives the position of the tapped row.
     */
    interface Interface{
        void onPageClick(int pos);
    }

    private ArrayList<PageVo> pagesList;
    Interface interFace;

    PagesAdapter(ArrayList<PageVo> pagesList) {
        this.pagesList = pagesList;
    }

    @NonNull
    @Override
    public PagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page, parent, false);
        return new PagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PagesViewHolder holder, int position) {
        PageVo pageVo = pagesList.get(position);
        holder.tvPageName.setText(pageVo.getName());
        holder.tvPageCategory.setText(pageVo.getCategory());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when the row was bound; the listener uses it to
                // index its own list.
                interFace.onPageClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pagesList.size();
    }

    public void setInterFace(Interface interFace) {
        this.interFace = interFace;
    }

    class PagesViewHolder extends RecyclerView.ViewHolder {
        // declare any views in item layout file
        TextView tvPageName;
        TextView tvPageCategory;

        PagesViewHolder(View itemView) {
            super(itemView);
            tvPageName = itemView.findViewById(R.id.tvPageName);
            tvPageCategory = itemView.findViewById(R.id.tvPageCategory);

        }
    }
}
