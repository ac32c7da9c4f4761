/*
 * Shows a list of conversations as cards with each one's name and description, and opens
 * ChatRoomActivity when a card is tapped. The tapped conversation is handed over through the
 * public static conversationVoStatic field rather than intent extras. It stays set until the next
 * tap replaces it.
 */
package com.allator.pro.messaging.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.ConversationVo;
import com.allator.pro.messaging.ChatRoomActivity;

import java.util.List;

public class MessagesFragmentAdapter extends RecyclerView.Adapter<MessagesFragmentAdapter.MyViewHolder> {

    private List<ConversationVo> conversationVos;
    public static ConversationVo conversationVoStatic;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView topicTextView, descTextView, dateTextView;

        ImageView avatarImageView, alertImageView;
        CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_message);
            avatarImageView = view.findViewById(R.id.messages_avatar);
            topicTextView = view.findViewById(R.id.messages_topic);
            descTextView = view.findViewById(R.id.messages_desc);
            dateTextView = view.findViewById(R.id.messages_date);
            alertImageView = view.findViewById(R.id.messages_alert);
            // Holders are marked not recyclable, so RecyclerView inflates a fresh view instead of
            // reusing one for another position.
            setIsRecyclable(false);
        }
    }

    /**
     * Keeps a reference to the given list. Later changes to that list appear once the adapter is
     * notified.
     */
    public MessagesFragmentAdapter(List<ConversationVo> conversationVos, FragmentActivity fragmentActivity) {
           this.conversationVos = conversationVos;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.messages_fragment_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ConversationVo vo = conversationVos.get(position);
        holder.topicTextView.setText(vo.getName());
        holder.descTextView.setText(vo.getDescription());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the activity starts, overwriting the conversation from any earlier
                // tap.
                conversationVoStatic = vo;
                Intent intent = new Intent(holder.cardView.getContext(), ChatRoomActivity.class);
                holder.cardView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, and its size alone sets the item count.
        return conversationVos.size();
    }


}
