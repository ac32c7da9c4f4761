/*
 * Shows reviews as RecyclerView rows and lets the user publish each one to a web page and then
 * share it. A publish or share click first asks the server, through checkAccessPermission, whether
 * the account holds a permission named CREATE for that action. If it does, the click calls
 * updatePublished or updateShared. If not, it shows a subscription or notice dialog.
 * updatePublished marks the bound ReviewVo published, redraws the list and offers updateShared,
 * which on success opens the system share sheet. Every step shares the list, the activity and the
 * signed-in user held in StaticInfo.
 */
package com.allator.pro.review.adapters;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.apiManager.vo.ReviewVo;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each row shows the ReviewVo at its list index. The adapter keeps the caller's list by reference,
 * so binding and getItemCount see later changes to that list once a notify method is called.
 */
public class ReviewsFragmentAdapter extends RecyclerView.Adapter<ReviewsFragmentAdapter.MyViewHolder> {

    /**
     * Backing list, indexed by adapter position. The constructor stores it as passed in, without
     * copying.
     */
    private List<ReviewVo> reviewVos;
    /**
     * Context for every dialog, toast, API client and started activity. It is set from the
     * FragmentActivity passed to the constructor.
     */
    Activity activity;

    /**
     * Holds the row's views, looked up once per inflation, so binding does not search the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardView;
        ImageView avatarImageView, alertImageView;
        TextView topicTextView, descTextView, dateTextView,service;
        RatingBar ratingBar;
        Button shareButton,publishButton;

        public MyViewHolder(View view) {
            super(view);

            // Each lookup is cast to the widget type used below. An id missing from
            // reviews_fragment_adapter leaves its field null.
            cardView = (LinearLayout) view.findViewById(R.id.card_view_message);
            avatarImageView = (ImageView) view.findViewById(R.id.messages_avatar);
            topicTextView = (TextView) view.findViewById(R.id.messages_topic);
            descTextView = (TextView) view.findViewById(R.id.messages_desc);
            dateTextView = (TextView) view.findViewById(R.id.messages_date);
            alertImageView = (ImageView) view.findViewById(R.id.messages_alert);
            ratingBar=(RatingBar)view.findViewById(R.id.ratingBar);
            shareButton=(Button)view.findViewById(R.id.share);
            publishButton=(Button)view.findViewById(R.id.publish);
            service=(TextView) view.findViewById(R.id.service);

            // With recycling turned off, a row that leaves the screen is not handed to another
            // position. Later rows get fresh holders from onCreateViewHolder.
            setIsRecyclable(false);
        }
    }


    public ReviewsFragmentAdapter(List<ReviewVo> reviewVos, FragmentActivity activity) {
        this.reviewVos = reviewVos;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot as false lets the RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reviews_fragment_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The row's ReviewVo is captured as final, so every click listener below acts on this
        // object and not on a position that may shift later.
        final ReviewVo reviewVo = reviewVos.get(position);
        // Any exception while binding, such as from a null reviewer, rating or date, is caught at
        // the end and only printed. Steps after the throw are skipped for this row.
        try {
            // The title joins first and last name with one space. For example, Ann and Lee give
            // "Ann Lee".
            holder.topicTextView.setText(reviewVo.getReviewer().getFirstName()+" "+
                    reviewVo.getReviewer().getLastName());
            holder.descTextView.setText(reviewVo.getReviewText());
            // RatingBar.setRating takes a float, so the stored rating is converted with
            // floatValue.
            holder.ratingBar.setRating(reviewVo.getFinalRating().floatValue());

            holder.dateTextView.setText(Utility.getDate(reviewVo.getCreatedOn()));

            // The service line shows the review's description, separate from the review text set
            // above.
            holder.service.setText(reviewVo.getDescription());

            // OR-ing in UNDERLINE_TEXT_FLAG underlines the button text and keeps any paint flags
            // already set on the button.
            holder.shareButton.setPaintFlags(holder.shareButton.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
            holder.publishButton.setPaintFlags(holder.publishButton.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);



            // Exactly one of the two buttons is visible. Unpublished rows offer publish and
            // published rows offer share. Both branches set both buttons, so a row never keeps the
            // state of an earlier bind.
            if (reviewVo.isPublished()){
                holder.publishButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.VISIBLE);
            }else {
                holder.publishButton.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.GONE);
            }


            holder.publishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This tests the bound object at click time. updatePublished marks this one
                    // published once the server confirms, so the dialog stops opening on this row.
                    if (!reviewVo.isPublished()){
                        // The confirm dialog takes the dialogAnimation style through a
                        // ContextThemeWrapper. It has no title bar, fills the width, wraps its
                        // height and is centred. The transparent window lets the layout's own
                        // background show. setCancelable(false) stops back presses and outside
                        // touches from closing it, so only its two buttons do.
                        final Dialog requestDialog = new Dialog(new ContextThemeWrapper(activity, R.style.dialogAnimation));
                        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                        requestDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                        requestDialog.setCancelable(false);
                        requestDialog.getWindow().setGravity(Gravity.CENTER);
                        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // These four views come from custom_alrert_dialogue, which every dialog in
                        // this adapter reuses with its own texts and handlers.
                        TextView textView_tilte = (TextView) requestDialog.findViewById(R.id.tilltle);
                        TextView textView_Desc = (TextView) requestDialog.findViewById(R.id.description);
                        Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
                        Button negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);


                        textView_tilte.setText(R.string.publish_to_your_webpage);
                        textView_Desc.setText(R.string.this_reviw_will_be_published_to_your_webpage);
                        negativeButton.setText(R.string.cancel);
                        positiveButton.setText(R.string.okay);
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm dialog closes before the request starts. A loading
                                // dialog then covers the wait until a callback dismisses it.
                                requestDialog.dismiss();
                                Dialog progressDialog = Utility.loadingDialog(activity);
                                ApiInterface apiInterface = ApiClient.getClient(activity).create(ApiInterface.class);
                                // Company owners are checked under their own auth user id, and
                                // other users under their owner's user id, so an employee gets the
                                // permissions of the account they work for. The request names the
                                // Review module and the PUBLISH_PRO_PAGE action.
                                Call<ResponseWrapper<PermissionVo>> listCall = apiInterface.checkAccessPermission(StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(),"Review","PUBLISH_PRO_PAGE");
                                listCall.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
                                    @Override
                                    public void onResponse(Call<ResponseWrapper<PermissionVo>> call, Response<ResponseWrapper<PermissionVo>> response) {
                                        // The loading dialog is dismissed first on every response,
                                        // before the body is examined.
                                        Utility.dismissProgressDialog(progressDialog);
                                        // An unsuccessful response or a null list ends the flow
                                        // here, with no dialog or toast.
                                        if(response.isSuccessful() && response.body().getList()!=null) {
                                            boolean flag=false;
                                            // Scans for a permission named CREATE, ignoring case,
                                            // and stops at the first match. For example, names
                                            // [VIEW, create] set flag true at the second entry. An
                                            // empty list leaves flag false.
                                            for(PermissionVo permissionVo : response.body().getList()){
                                                if(permissionVo.getName().equalsIgnoreCase("CREATE")){
                                                    flag = true;
                                                    break;
                                                }
                                            }
                                            if(flag){
                                                // Permission granted: the review is sent to the
                                                // server as published.
                                                updatePublished(reviewVo);
                                            }else {
                                                // Without CREATE permission, a dialog explains why.
                                                // It is built with the same window settings as the
                                                // confirm dialog.
                                                final Dialog requestDialog = new Dialog(new ContextThemeWrapper(activity, R.style.dialogAnimation));
                                                requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                                requestDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                                                requestDialog.setCancelable(false);
                                                requestDialog.getWindow().setGravity(Gravity.CENTER);
                                                requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                TextView textView_tilte = (TextView) requestDialog.findViewById(R.id.tilltle);
                                                TextView textView_Desc = (TextView) requestDialog.findViewById(R.id.description);
                                                Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
                                                Button negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);
                                                // Owners are offered a subscription. Subscribe
                                                // closes the dialog and opens PlansActivity, and
                                                // Cancel only closes it.
                                                if (StaticInfo.isCompanyOwner()) {
                                                    textView_tilte.setText(R.string.grow_your_business_caps);
                                                    textView_Desc.setText(R.string.subscribe_to_be_like_PRO);
                                                    negativeButton.setText(R.string.cancel);
                                                    positiveButton.setText(R.string.subscribe);

                                                    negativeButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            requestDialog.dismiss();
                                                        }
                                                    });
                                                    positiveButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            requestDialog.dismiss();
                                                            Intent intent = new Intent(activity, PlansActivity.class);
                                                            activity.startActivity(intent);
                                                        }
                                                    });

                                                } else {
                                                    // Non-owners get a notice with a single okay button,
                                                    // because the negative button is hidden and keeps no
                                                    // text or handler.
                                                    textView_tilte.setText(R.string.your_subscription);
                                                    textView_Desc.setText(R.string.employee_sub_message);
                                                    positiveButton.setText(R.string.okay);
                                                    negativeButton.setVisibility(View.GONE);

                                                    positiveButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            requestDialog.dismiss();
                                                        }
                                                    });

                                                }
                                                requestDialog.show();

                                            }

                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable e) {
                                        // On a network or parsing failure the error is only
                                        // logged. The user sees the loading dialog close and
                                        // nothing else.
                                        Utility.dismissProgressDialog(progressDialog);
                                        Log.e("Error", e.toString());
                                       }
                                });

                            }
                        });
                        // Cancel on the confirm dialog closes it without sending any request.
                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestDialog.dismiss();
                            }
                        });
                        requestDialog.show();
                    }

                }
            });

            // Share has no confirm step. The click starts the SHARE_PRO_PAGE permission check at
            // once, and its answer is handled the same way as for publishing.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Dialog progressDialog = Utility.loadingDialog(activity);
                    ApiInterface apiInterface = ApiClient.getClient(activity).create(ApiInterface.class);
                    // Same user id rule as the publish check: the owner's own auth id, or the
                    // owner user id for anyone else.
                    Call<ResponseWrapper<PermissionVo>> listCall = apiInterface.checkAccessPermission(StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(),"Review","SHARE_PRO_PAGE");
                    listCall.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<PermissionVo>> call, Response<ResponseWrapper<PermissionVo>> response) {
                            Utility.dismissProgressDialog(progressDialog);
                            // An unsuccessful response or a null list ends the flow silently after
                            // the loading dialog closes.
                            if(response.isSuccessful() && response.body().getList()!=null) {
                                boolean flag=false;
                                // The first permission whose name equals CREATE, ignoring case,
                                // grants sharing. An empty list denies it.
                                for(PermissionVo permissionVo : response.body().getList()){
                                    if(permissionVo.getName().equalsIgnoreCase("CREATE")){
                                        flag = true;
                                        break;
                                    }
                                }
                                if(flag){
                                    // Granted: updateShared records the share and then opens the
                                    // share sheet.
                                    updateShared(reviewVo);
                                }else {
                                    final Dialog requestDialog = new Dialog(new ContextThemeWrapper(activity, R.style.dialogAnimation));
                                    requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                                    requestDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                                    requestDialog.setCancelable(false);
                                    requestDialog.getWindow().setGravity(Gravity.CENTER);
                                    requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    TextView textView_tilte = (TextView) requestDialog.findViewById(R.id.tilltle);
                                    TextView textView_Desc = (TextView) requestDialog.findViewById(R.id.description);
                                    Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
                                    Button negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);
                                    // Owners get the subscribe offer leading to PlansActivity.
                                    // Everyone else gets a one-button notice.
                                    if (StaticInfo.isCompanyOwner()) {
                                        textView_tilte.setText(R.string.grow_your_business_caps);
                                        textView_Desc.setText(R.string.subscribe_to_be_like_PRO);
                                        negativeButton.setText(R.string.cancel);
                                        positiveButton.setText(R.string.subscribe);

                                        negativeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestDialog.dismiss();
                                            }
                                        });
                                        positiveButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestDialog.dismiss();
                                                Intent intent = new Intent(activity, PlansActivity.class);
                                                activity.startActivity(intent);
                                            }
                                        });

                                    } else {
                                        textView_tilte.setText(R.string.your_subscription);
                                        textView_Desc.setText(R.string.employee_sub_message);
                                        positiveButton.setText(R.string.okay);
                                        negativeButton.setVisibility(View.GONE);

                                        positiveButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestDialog.dismiss();
                                            }
                                        });

                                    }
                                    requestDialog.show();

                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable e) {
                            // On failure the error is only logged, and no dialog or toast follows.
                            Utility.dismissProgressDialog(progressDialog);
                            Log.e("Error", e.toString());
                        }
                    });

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fresh ReviewVo carrying only the id and published=true. On a true result the bound
     * object is marked published and the user is offered to share the review at once.
     */
    private void updatePublished(final ReviewVo reviewVo) {

        // A fresh ReviewVo is sent instead of the bound one, so the request body carries just the
        // id and the published flag.
        ReviewVo reviewVo1 = new ReviewVo();
        reviewVo1.setId(reviewVo.getId());
        reviewVo1.setPublished(true);
        // The loading dialog stays open until one of the two callbacks dismisses it.
        final Dialog dialogProgress = Utility.loadingDialog(activity);
        ApiInterface apiInterface = ApiClient.getClient(activity).create(ApiInterface.class);
        Call<ResponseWrapper<Boolean>> listCall = apiInterface.updatePublished(reviewVo1);
        listCall.enqueue(new Callback<ResponseWrapper<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                Utility.dismissProgressDialog(dialogProgress);
                // Three checks must pass in order: a successful HTTP status, a non-null body, and
                // data equal to Boolean.TRUE. Each failed check shows the same toast.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A false or null data field shows the generic error toast.
                        if (Boolean.TRUE.equals(response.body().getData())) {
                            // Updating the bound object and calling notifyDataSetChanged rebinds
                            // every row. This row then hides the publish button and shows the
                            // share button.
                            reviewVo.setPublished(true);
                            ReviewsFragmentAdapter.this.notifyDataSetChanged();

                            // A follow-up dialog confirms publication and offers to share right
                            // away. It uses the same window settings as the other dialogs.
                            final Dialog requestDialog = new Dialog(new ContextThemeWrapper(activity, R.style.dialogAnimation));
                            requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            requestDialog.setContentView(R.layout.custom_alrert_dialogue);
                            requestDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                            requestDialog.setCancelable(false);
                            requestDialog.getWindow().setGravity(Gravity.CENTER);
                            requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView textView_tilte = (TextView) requestDialog.findViewById(R.id.tilltle);
                            TextView textView_Desc = (TextView) requestDialog.findViewById(R.id.description);
                            Button positiveButton = (Button) requestDialog.findViewById(R.id.positivebutton);
                            Button negativeButton = (Button) requestDialog.findViewById(R.id.negativebutton);


                            textView_tilte.setText(R.string.published);
                            textView_Desc.setText(R.string.review_posted_in_webpage_now_you_can_share);
                            negativeButton.setText(R.string.cancel);
                            positiveButton.setText(R.string.share);
                            // Share here calls updateShared directly, without the SHARE_PRO_PAGE
                            // permission check made by the row's share button.
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestDialog.dismiss();
                                    updateShared(reviewVo);
                                }
                            });
                            // Cancel only closes the dialog. The review stays published and can be
                            // shared later from the row's share button.
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestDialog.dismiss();
                                }
                            });
                            requestDialog.show();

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
            public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable e) {
                // On failure the loading dialog closes, the error is logged and the generic toast
                // is shown. The bound object stays unpublished, so the row still offers publish.
                Utility.dismissProgressDialog(dialogProgress);
                Log.e("Error", e.toString());
                Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records the share on the server and opens the system share sheet only when the server
     * returns true. The request carries the review id and the published and shared flags.
     */
    private void updateShared(ReviewVo reviewVo) {

        // Besides the id and the shared flag, the request object sets published to true.
        ReviewVo reviewVo1 = new ReviewVo();
        reviewVo1.setId(reviewVo.getId());
        reviewVo1.setPublished(true);
        reviewVo1.setShared(true);
        // The loading dialog covers the request until a callback dismisses it.
        final Dialog dialogProgress = Utility.loadingDialog(activity);
        ApiInterface apiInterface = ApiClient.getClient(activity).create(ApiInterface.class);
        Call<ResponseWrapper<Boolean>> listCall = apiInterface.updateShared(reviewVo1);
        listCall.enqueue(new Callback<ResponseWrapper<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
                Utility.dismissProgressDialog(dialogProgress);
                // The share sheet opens only if the status is successful, the body is non-null and
                // the data is Boolean.TRUE. Any other outcome shows the generic toast.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // As in updatePublished, false or null data shows the error toast.
                        if (Boolean.TRUE.equals(response.body().getData())) {
                            // An implicit ACTION_SEND with type text/plain lets the system choose
                            // which app receives the message.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Checkout my latest review!");
                            // The link is the user's pro page URL followed by /reviews/ and the
                            // review id. For example, page URL P and id 42 give P/reviews/42.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Your neighbor has just reviewed my work "+StaticInfo.user.getProPageUrl()+"/reviews/"+reviewVo.getId());
                            sendIntent.setType("text/plain");
                            activity.startActivity(sendIntent);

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
            public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable e) {
                // On failure the loading dialog closes, the error is logged and the generic toast
                // is shown, and no share sheet opens.
                Utility.dismissProgressDialog(dialogProgress);
                Log.e("Error", e.toString());
                Toast.makeText(activity, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, so an empty list shows no rows.
        return reviewVos.size();
    }
}
