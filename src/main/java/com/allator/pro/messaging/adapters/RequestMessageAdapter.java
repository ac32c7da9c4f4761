/*
 * Renders each RequestMessageVo as a chat bubble and decides at bind time whether the signed-in
 * user sent it, by comparing the sender id with StaticInfo.authenticateVoLocal. Own messages are
 * laid out on the right and others on the left. The avatar and three marker lines (both,
 * concierge, ho) are chosen from the target count and from comparisons with the user's franchise
 * id. A marker is then hidden when the previous message has the same number of targets, so markers
 * appear only where the count changes. Long-pressing another person's message opens a Flag/Cancel
 * dialog, and the list, shared with the caller, grows through add().
 */
package com.allator.pro.messaging.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.vo.IhcMessageTargetVo;
import com.allator.pro.apiManager.vo.RequestMessageVo;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.List;

public class RequestMessageAdapter extends RecyclerView.Adapter<RequestMessageAdapter.MyViewHolder>{
    /**
     * Shared with the caller. Items appended here reach the RecyclerView only after a notify call.
     */
    public List<RequestMessageVo> chatMessageList;
    Activity activity;
    public  class  MyViewHolder extends RecyclerView.ViewHolder{
        public TextView txtSendername,txtMessage,txtInfo;
        public ImageView imgMessage,userAvatar;
        public LinearLayout content,contentWithBG,bothLine,conciergeLine,hoLine;
        public MyViewHolder (View itemView){
            super(itemView);
            txtSendername =  itemView.findViewById(R.id.sendername);
            txtMessage =  itemView.findViewById(R.id.txtMessage);
            imgMessage =  itemView.findViewById(R.id.imgMessage);
            userAvatar =  itemView.findViewById(R.id.userAvatar);
            content =  itemView.findViewById(R.id.content);
            contentWithBG =  itemView.findViewById(R.id.contentWithBackground);
            txtInfo =  itemView.findViewById(R.id.txtInfo);
            bothLine =  itemView.findViewById(R.id.bothLine);
            conciergeLine =  itemView.findViewById(R.id.conciergeLine);
            hoLine =  itemView.findViewById(R.id.hoLine);

        }
    }
    public RequestMessageAdapter(List<RequestMessageVo> chatMessageList, Activity activity){
        this.chatMessageList = chatMessageList;
        this.activity = activity;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.request_message_item, parent, false);
        return new MyViewHolder(v);
    }
    /**
     * Holds the own-message result for the item being bound. Every later check in onBindViewHolder
     * reads it.
     */
    boolean myMsg = false;
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final RequestMessageVo chatMessageVo = chatMessageList.get(position);
        // Requires a non-null message and StaticInfo.authenticateVoLocal, and a non-null sender id
        // when there is a sender. A null sender is treated as another person's message.
        myMsg =  chatMessageVo.getMessage().getSender() != null && chatMessageVo.getMessage().getSender().getId().equals(StaticInfo.authenticateVoLocal.getId());
        // per-item copy for the long-click listener, the field is overwritten by later binds
        final boolean isMyMsg = myMsg;
        // Holders here are reused, so each branch sets every margin, rule and gravity the other
        // branch changes. Own messages get the right bubble, padding 20 left and 45 right, and a
        // 65 right margin. Others get the mirror: padding 45 left and 20 right, and a 65 left
        // margin.
        if (myMsg) {
            holder.contentWithBG.setBackgroundResource(R.mipmap.message_bubble_right);
            holder.contentWithBG.setPadding(20, 15, 45, 10);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = 65;
            layoutParams.leftMargin = 0;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            // addRule with 0 removes a left alignment kept from an earlier bind before right
            // alignment is added. Without this, RelativeLayout would hold both rules and stretch
            // the content across the parent.
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(layoutParams2);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.txtSendername.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            holder.txtSendername.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            holder.txtMessage.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            lp.topMargin=10;
            holder.txtInfo.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) holder.imgMessage.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            holder.imgMessage.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) holder.userAvatar.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            holder.userAvatar.setLayoutParams(lp);
            // Own messages always keep sp_avatar, since the target code below never replaces it
            // for them.
            holder.userAvatar.setBackground(activity.getDrawable(R.drawable.sp_avatar));


        } else {
            LinearLayout.LayoutParams lp;
            holder.contentWithBG.setBackgroundResource(R.mipmap.bubble);
            holder.contentWithBG.setPadding(45, 15, 20, 10);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.leftMargin = 65;
            layoutParams.rightMargin = 0;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            // The same reset in reverse: right alignment is removed before left alignment is
            // added.
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(layoutParams2);

            lp = (LinearLayout.LayoutParams) holder.txtSendername.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            holder.txtSendername.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            holder.txtMessage.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            lp.topMargin=10;
            holder.txtInfo.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) holder.imgMessage.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            holder.imgMessage.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) holder.userAvatar.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            holder.userAvatar.setLayoutParams(lp);
            // This is the default avatar for others. The target code below swaps it for
            // concierge_icon when the sender id matches the user's franchise id.
            holder.userAvatar.setBackground(activity.getDrawable(R.mipmap.ic_avatar));
        }
        // Resets visibilities that a reused holder may carry. imgMessage is always hidden here.
        holder.contentWithBG.setVisibility(View.VISIBLE);
        holder.txtMessage.setVisibility(View.VISIBLE);
        holder.imgMessage.setVisibility(View.GONE);
        // Own messages are labeled "Me", and others show first and last name joined by a space.
        // With no sender, the name view is hidden and only the text shows.
        if(chatMessageVo.getMessage().getSender() != null) {
            if (!myMsg)
                holder.txtSendername.setText(chatMessageVo.getMessage().getSender().getFirstName() +" "+ chatMessageVo.getMessage().getSender().getLastName() );
            else
                holder.txtSendername.setText("Me");
            holder.txtMessage.setText(chatMessageVo.getMessage().getMessage());
        }else {
            holder.txtSendername.setVisibility(View.GONE);
            holder.txtMessage.setText( chatMessageVo.getMessage().getMessage());
        }



        // Starts with all three marker lines hidden, so a reused holder never keeps a marker from
        // another item.
        holder.bothLine.setVisibility(View.GONE);
        holder.hoLine.setVisibility(View.GONE);
        holder.conciergeLine.setVisibility(View.GONE);
        // A message with exactly two targets is marked with bothLine. Any other count, zero
        // included, goes to the concierge or ho logic, and getTargets must not be null.
        if(chatMessageVo.getMessage().getTargets().size()==2){
            holder.bothLine.setVisibility(View.VISIBLE);
            boolean  isSelfReply= false;
            for (IhcMessageTargetVo messageTargetVo:chatMessageVo.getMessage().getTargets()) {
                if(chatMessageVo.getMessage().getSender() != null && chatMessageVo.getMessage().getSender().getId().equals(StaticInfo.authenticateVoLocal.getFranchise().getId())){
                    isSelfReply=true;
                }
            }
            // For others' messages the avatar is concierge_icon when the sender id equals the
            // franchise id, and ic_avatar otherwise. Own messages keep sp_avatar and show only
            // bothLine.
            if(isSelfReply){
                if(!myMsg){//msg other's
                    if(chatMessageVo.getMessage().getSender() != null && chatMessageVo.getMessage().getSender().getId().equals(StaticInfo.authenticateVoLocal.getFranchise().getId())){
                        holder.userAvatar.setBackground(activity.getDrawable(R.drawable.concierge_icon));
                    }else{
                        holder.userAvatar.setBackground(activity.getDrawable(R.mipmap.ic_avatar));
                    }

                }else{//own msg

                }

            }else{
                if(!myMsg){//msg other's
                    if(chatMessageVo.getMessage().getSender() != null && chatMessageVo.getMessage().getSender().getId().equals(StaticInfo.authenticateVoLocal.getFranchise().getId())){
                        holder.userAvatar.setBackground(activity.getDrawable(R.drawable.concierge_icon));
                    }else{
                        holder.userAvatar.setBackground(activity.getDrawable(R.mipmap.ic_avatar));
                    }

                }else{//own msg

                }

            }
        }else{
            holder.bothLine.setVisibility(View.GONE);
            boolean  isSelfReply= false;
            // isSelfReply becomes true when any target's id equals the franchise id. Each target
            // and its target object must be non-null.
            for (IhcMessageTargetVo messageTargetVo:chatMessageVo.getMessage().getTargets()) {
                if(messageTargetVo.getTarget().getId().equals(StaticInfo.authenticateVoLocal.getFranchise().getId())){
                    isSelfReply=true;
                }
            }
            // Example: a message with one target matching the franchise, sent by another user,
            // first shows conciergeLine. It then hides that line and shows hoLine because the
            // sender is not the franchise. The same message sent by the user keeps only
            // conciergeLine.
            if(isSelfReply){
                holder.conciergeLine.setVisibility(View.VISIBLE);
                if(!myMsg) {//msg other's
                    if(chatMessageVo.getMessage().getSender() != null && chatMessageVo.getMessage().getSender().getId().equals(StaticInfo.authenticateVoLocal.getFranchise().getId())){
                        holder.userAvatar.setBackground(activity.getDrawable(R.drawable.concierge_icon));
                        holder.conciergeLine.setVisibility(View.VISIBLE);
                        holder.hoLine.setVisibility(View.GONE);
                       }else{
                        holder.userAvatar.setBackground(activity.getDrawable(R.mipmap.ic_avatar));
                        holder.conciergeLine.setVisibility(View.GONE);
                        holder.hoLine.setVisibility(View.VISIBLE);
                    }

                }else{//own msg

                }
            }else{
                // With no franchise target, own messages show no marker. Others show conciergeLine
                // when sent from the franchise id and hoLine otherwise.
                if(!myMsg) {//msg other's
                    if(chatMessageVo.getMessage().getSender() != null && chatMessageVo.getMessage().getSender().getId().equals(StaticInfo.authenticateVoLocal.getFranchise().getId())){
                        holder.userAvatar.setBackground(activity.getDrawable(R.drawable.concierge_icon));
                        holder.conciergeLine.setVisibility(View.VISIBLE);
                        holder.hoLine.setVisibility(View.GONE);
                    }else{
                        holder.userAvatar.setBackground(activity.getDrawable(R.mipmap.ic_avatar));
                        holder.conciergeLine.setVisibility(View.GONE);
                        holder.hoLine.setVisibility(View.VISIBLE);
                    }
                }else{//own msg

                }

            }
        }
        try{
            // A marker shows only where the target count differs from the previous message.
            // Example: counts 2, 2, 1 give bothLine at position 0, nothing at 1, and a line at 2.
            // The position check keeps get(position-1) in range.
            if(position!=0 && chatMessageVo.getMessage().getTargets().size() == chatMessageList.get(position-1).getMessage().getTargets().size()){
                holder.bothLine.setVisibility(View.GONE);
                holder.hoLine.setVisibility(View.GONE);
                holder.conciergeLine.setVisibility(View.GONE);
            }

        }catch (Exception e){
            // Any failure while reading the previous item, such as a null message, is logged, and
            // the markers set above stay as they are.
            e.printStackTrace();
        }

        if(myMsg){
            StaticInfo.authenticateVoLocal.getProfileImage();
        }
        // Long press is handled only for others' messages. Returning false for own messages leaves
        // the press unconsumed.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isMyMsg) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    // which is the index into flagOption: 0 is "Flag" and 1 is "Cancel".
                    builder.setItems(flagOption, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0://flag
                                    addFlag();
                                    break;
                                case 1://cancel
                                    dialog.dismiss();
                                    break;
                            }
                        }
                        private void addFlag() {
                        }
                    });
                    builder.show();
                    return true;
                }
                return false;
            }
        });
        // The footer shows createdOn, formatted by Utility.getDate.
        holder.txtInfo.setText(Utility.getDate(chatMessageVo.getMessage().getCreatedOn()));


    }

    @Override
    public int getItemCount() {
        return chatMessageList.size();
    }
    /**
     * Only appends to the list. The caller must notify the adapter, for example with
     * notifyItemInserted, for the new row to appear.
     */
    public void add(RequestMessageVo object) {
        chatMessageList.add(object);
    }
    /**
     * Order matters, because the dialog handler maps index 0 to flag and index 1 to cancel.
     */
    CharSequence flagOption[] = new CharSequence[] {"Flag","Cancel"};

}
