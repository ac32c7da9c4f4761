/*
 * Shows one row per document type, labelling each row with the type name and a status line that
 * reads "AVAILABLE" when the type carries a user document list and an upload prompt otherwise.
 * Tapping the row or its status text stores that row's value in the shared static field and then
 * opens the upload screen with the type name as the "docType" extra, so the static field is always
 * set before that screen starts.
 */
package com.allator.pro.documents.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.DocumentTypeVo;
import com.allator.pro.documents.UploadDocumentActivity;

import java.util.List;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.MyViewHolder> {
    private List<DocumentTypeVo> documentTypeVos;
    Activity activity;
    /**
     * Shared by every instance of the adapter; holds whichever row was tapped last and stays null
     * until the first tap.
     */
    public static DocumentTypeVo documentTypeVo;

    public DocumentListAdapter(List<DocumentTypeVo> documentTypeVos,Activity activity) {
        this.documentTypeVos = documentTypeVos;
        this.activity = activity;
    }

    @Override
    public DocumentListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.document_list_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DocumentListAdapter.MyViewHolder holder, int position) {
        DocumentTypeVo rowDocumentTypeVo = documentTypeVos.get(position);
        try{
            holder.documentTextView.setText(rowDocumentTypeVo.getName());
            // Only a null list produces the prompt; a non-null list counts as available even when
            // it is empty. For a type named X the prompt reads "Upload your X".
            if(rowDocumentTypeVo.getUserDocumentList()!=null){
                holder.selectedTextView.setText("AVAILABLE");
            }else{
                holder.selectedTextView.setText("Upload your "+rowDocumentTypeVo.getName());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        holder.documentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentTypeVo=rowDocumentTypeVo;
                Intent intent = new Intent(v.getContext(), UploadDocumentActivity.class);
                intent.putExtra("docType", rowDocumentTypeVo.getName());
                v.getContext().startActivity(intent);
            }
        });

        // Same action as the row click, so tapping the status text behaves exactly like tapping
        // the row.
        holder.selectedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentTypeVo=rowDocumentTypeVo;
                Intent intent = new Intent(v.getContext(), UploadDocumentActivity.class);
                intent.putExtra("docType", rowDocumentTypeVo.getName());
                v.getContext().startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return documentTypeVos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView documentTextView,selectedTextView;
        LinearLayout documentLinearLayout;
        ImageView arrowImageView;

        public MyViewHolder(View view) {
            super(view);
            documentLinearLayout = (LinearLayout) view.findViewById(R.id.lineardocument);
            documentTextView = (TextView) view.findViewById(R.id.textdocument);
            selectedTextView = (TextView) view.findViewById(R.id.selected);
            arrowImageView = (ImageView) view.findViewById(R.id.arrowdocument);
            // Holders are not recycled, so each bound row keeps its own holder and listeners from
            // one row never carry over to another.
            setIsRecyclable(false);
        }
    }

}
