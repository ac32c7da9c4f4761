/*
 * Drives a RecyclerView list of menu rows built from MoreMenu entries, styling each row as a
 * separator, a bold title or a tappable item, and routing taps to other screens or system intents.
 * onBindViewHolder styles the row and attaches a click listener that compares the row's name
 * against string resources or fixed words in a fixed order, and the first match decides the
 * action. One branch opens the dialog built by showOptions, which offers webpage setup, template
 * choice, viewing in a Custom Tab and sharing a link, logging an analytics event with getParams.
 * The Activity given to the constructor serves all these paths for resources, navigation,
 * permissions and the dialog.
 */
package com.allator.pro.more.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.allator.pro.R;
import com.allator.pro.apiManager.vo.MoreMenu;
import com.allator.pro.appointments.AppointmentsListActivity;
import com.allator.pro.appointments.WorkingHoursActivity;
import com.allator.pro.calender.SchedulerActivity;
import com.allator.pro.calender.SupportActivity;
import com.allator.pro.company.CompanyInfoActivity;
import com.allator.pro.company.ProfileLinkSelectionActivity;
import com.allator.pro.company.TemplateSelectionActivity;
import com.allator.pro.coverWallet.GetStartedCWActivity;
import com.allator.pro.customer.CustomerSelectionActivity;
import com.allator.pro.documents.SetUpDocumentsActivity;
import com.allator.pro.employees.EmployeesListActivity;
import com.allator.pro.invite.ReferralLinkActivity;
import com.allator.pro.jobFlow.JobServiceSelectionActivity;
import com.allator.pro.more.ChatWithUsWebActivity;
import com.allator.pro.mypictures.MyPicturesActivity;
import com.allator.pro.payments.LinkBankAccountActivity;
import com.allator.pro.payments.ListCardActivity;
import com.allator.pro.sep.FacebookLoginActivity;
import com.allator.pro.serviceAreas.ServiceAreasActivity;
import com.allator.pro.subscription.PlansActivity;
import com.allator.pro.utilities.BadgeViewUtil;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.List;
import java.util.Objects;

/**
 * Rows map one-to-one onto entries of moremenuModels; only one view type is used, since
 * getItemViewType is not overridden.
 */
public class MoreFragmentListAdapter extends RecyclerView.Adapter<MoreFragmentListAdapter.MyViewHolder> {

    /**
     * The caller's list is stored by reference, not copied; binding and click handling both read
     * it by position, so it must keep the same entries while rows are shown.
     */
    private List<MoreMenu> moremenuModels;
    /**
     * Context for resources, starting screens, the call-permission request and the options dialog;
     * the analytics instance is also obtained from it.
     */
    private Activity activity;
    private FirebaseAnalytics mFirebaseAnalytics;

    public MoreFragmentListAdapter(List<MoreMenu> moremenuModelList, Activity activity) {
        this.moremenuModels = moremenuModelList;
        this.activity = activity;
        // getInstance returns the app's shared FirebaseAnalytics object; here it is used only by
        // the share action in showOptions.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params be built from it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_fragment_list_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The entry is read once here for styling, but the click listener reads it again by the
        // captured position at tap time.
        MoreMenu moremenuModel = moremenuModels.get(position);
        // Any exception while styling or attaching the listener, such as a null name, is printed
        // and the row keeps whatever was set before the failure.
        try {

            // an empty name marks a separator row
            if (moremenuModel.getName().isEmpty()) {
                // INVISIBLE rather than GONE keeps the space of both images in the row's layout;
                // the separator's text is never set.
                holder.arrowMoreImageView.setVisibility(View.INVISIBLE);
                holder.moreImageView.setVisibility(View.INVISIBLE);
                holder.moreLinearLayout.setBackgroundColor(activity.getResources().getColor(R.color.rectangle));

            } else {
                holder.moreTextView.setText(moremenuModel.getName());
                // Title rows keep the arrow's space but drop the icon entirely with GONE, and take
                // the separator background with bold text.
                if (moremenuModel.isTitle()) {
                    holder.arrowMoreImageView.setVisibility(View.INVISIBLE);
                    holder.moreImageView.setVisibility(View.GONE);
                    holder.moreLinearLayout.setBackgroundColor(activity.getResources().getColor(R.color.rectangle));
                    holder.moreTextView.setTypeface(null, Typeface.BOLD);
                    // Logout is matched exactly here, while the click handler matches it with
                    // contains; a title exactly equal to the Logout string is drawn red and
                    // centred.
                    if (moremenuModel.getName().equals(Objects.requireNonNull(activity).getResources().getString(R.string.Logout))) {
                        holder.moreTextView.setTextColor(Color.RED);
                        holder.moreTextView.setGravity(Gravity.CENTER);
                    } else if(moremenuModel.getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Version))) {
                        holder.moreTextView.setGravity(Gravity.CENTER);
                        holder.moreTextView.setTypeface(null, Typeface.NORMAL);
                    } else {
                        // Any other title is left-aligned and vertically centred.
                        holder.moreTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    }
                } else {
                    // Plain items show both the icon and the arrow and keep the layout's own
                    // background, typeface and gravity.
                    holder.arrowMoreImageView.setVisibility(View.VISIBLE);
                    holder.moreImageView.setVisibility(View.VISIBLE);
                }
            }
            // A value of 0 means no icon resource, so setImageResource is skipped and the layout's
            // image stays.
            if (moremenuModel.getIconUrl() != 0)
                holder.moreImageView.setImageResource(moremenuModel.getIconUrl());

            // Any non-zero count, e.g. 3, still shows the badge text "1", placed with position
            // code 5 passed to BadgeViewUtil.
            if (moremenuModel.getNotificationCount() != 0) {
                BadgeViewUtil badge = new BadgeViewUtil(activity, holder.moreTextView);
                badge.setText("1");
                badge.setBadgePosition(5);
                badge.show();
            }
            // Every row, including separators and titles, gets a listener; a row whose name
            // matches none of the checks below does nothing when tapped.
            holder.moreLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checks run top to bottom and the first key contained in the row name wins,
                    // so a name holding two keys, e.g. both the Logout string and "Support",
                    // triggers only the earlier branch; new entries must be placed with that order
                    // in mind.
                    if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Logout))) {
                        Utility.logOut(activity);
                    } else if (moremenuModels.get(position).getName().contains("Company")) {
                        Intent intent = new Intent(v.getContext(), CompanyInfoActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Subscription))) {
                        Intent intent = new Intent(v.getContext(), PlansActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Payment_Method))) {
                        Intent intent = new Intent(v.getContext(), ListCardActivity.class);
                        // fromMore is passed as true; its effect depends on ListCardActivity.
                        intent.putExtra("fromMore", true);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.My_iTrust_Webpage))) {
                        // This item opens the webpage options dialog instead of starting a new
                        // screen.
                        showOptions();
                    } else if (moremenuModels.get(position).getName().contains("Calendar")) {
                        Intent intent = new Intent(v.getContext(), SchedulerActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.documents_menu))) {
                        Intent intent = new Intent(v.getContext(), SetUpDocumentsActivity.class);
                        intent.putExtra("fromMore", true);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.My_Gallery))) {
                        Intent intent = new Intent(v.getContext(), MyPicturesActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.My_Services))) {
                        Intent intent = new Intent(v.getContext(), JobServiceSelectionActivity.class);
                        intent.putExtra("updateMyServices", true);

                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Customer_payment))) {
                        Intent intent = new Intent(v.getContext(), LinkBankAccountActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Working_Hours))) {
                        Intent intent = new Intent(v.getContext(), WorkingHoursActivity.class);
                        v.getContext().startActivity(intent);

                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.appointments_title))) {
                        Intent intent = new Intent(v.getContext(), AppointmentsListActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Services_Areas))) {
                        Intent intent = new Intent(v.getContext(), ServiceAreasActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Get_Insurance_Quote))) {
                        Intent intent = new Intent(v.getContext(), GetStartedCWActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Customers))) {
                        Intent intent = new Intent(v.getContext(), CustomerSelectionActivity.class);
                        // viewOnly is passed as true here and to the Facebook login screen below.
                        intent.putExtra("viewOnly", true);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.promote_on_facebook))) {
                        Intent intent = new Intent(v.getContext(), FacebookLoginActivity.class);
                        intent.putExtra("viewOnly", true);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains("Employees")) {
                        Intent intent = new Intent(v.getContext(), EmployeesListActivity.class);
                        // selectEmployee is passed as false to the employees list.
                        intent.putExtra("selectEmployee", false);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains("Support")) {
                        Intent intent = new Intent(v.getContext(), SupportActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Email_Us))) {
                        // ACTION_SENDTO with a bare mailto: URI limits matches to email apps;
                        // recipient and subject travel as extras.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "iTrust PRO Support");
                        // resolveActivity returns null when no app can handle the intent, so
                        // without a mail app the tap does nothing instead of throwing
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(v.getContext().getPackageManager()) != null)
                            v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Call_Us))) {
                        // Unlike ACTION_DIAL, ACTION_CALL places the call directly and needs the
                        // CALL_PHONE permission granted at runtime on Android 6.0 and later.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + "555-010-0199"));
                        if (ActivityCompat.checkSelfPermission(v.getContext(), Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1 identifies this request in the activity's permission
                            // callback; the return means this tap never places the call, even if
                            // permission is then granted.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                                    1);
                            return;
                        }
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Chat_With_Us))) {
                        Intent intent = new Intent(v.getContext(), ChatWithUsWebActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.lead_referral_community))) {
                        Intent intent = new Intent(v.getContext(), ReferralLinkActivity.class);
                        v.getContext().startActivity(intent);
                    } else if (moremenuModels.get(position).getName().contains(Objects.requireNonNull(activity).getResources().getString(R.string.Rate_Us))) {
                        // The market URI asks an app store app to show the details page for this
                        // app's own package name.
                        final Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            // When no app handles market links the exception is caught and the tap
                            // does nothing.
                            activity.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a new dialog on each call; none of the button handlers dismiss it, so it
     * remains until the user cancels it, which setCancelable(true) allows with the back key.
     */
    private void showOptions() {
        // ContextThemeWrapper applies the dialogAnimation style to the context the dialog is built
        // from.
        Dialog dialog = new Dialog(new ContextThemeWrapper(activity,
                R.style.dialogAnimation));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webpage_options_popup);
        // Width fills the screen and height wraps the popup content; with the transparent
        // background below, only the popup layout's own drawing is visible.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // When StaticInfo already holds a short URL the setup option is hidden; otherwise it is
        // shown.
        if (StaticInfo.getShortUrl() != null) {

            dialog.findViewById(R.id.setupWebpage).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.setupWebpage).setVisibility(View.VISIBLE);
        }

        dialog.findViewById(R.id.setupWebpage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(activity, ProfileLinkSelectionActivity.class);
                activity.startActivity(i);
            }
        });
        dialog.findViewById(R.id.setUpTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, TemplateSelectionActivity.class);
                i.putExtra("fromMore", true);
                activity.startActivity(i);
            }
        });

        dialog.findViewById(R.id.view_webpage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The company's short URI replaces the profile page URL only when both the company
                // and its short URI are non-null; StaticInfo.user must be set before this tap.
                Uri intentUri = Uri.parse(StaticInfo.user.getProPageUrl());
                if (StaticInfo.user.getCompany() != null && StaticInfo.user.getCompany().getShortUri() != null)
                    intentUri = Uri.parse(StaticInfo.user.getCompany().getShortUri());
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                // Toolbar colours come from the app's primary colour resources, and the enter and
                // exit animations play when the tab opens.
                builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                builder.setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                builder.setStartAnimations(activity, R.anim.enter, R.anim.exit);
                // Adds the browser's default share item to the tab's menu.
                builder.addDefaultShareMenuItem();

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(activity, intentUri);
            }

        });

        dialog.findViewById(R.id.share_webpage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an event named PHOTO_ADDED with the user's email as its only parameter
                // before the share intent is built.
                mFirebaseAnalytics.logEvent("PHOTO_ADDED", getParams());
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "Check out my iTrust Pro Web Page");
                // Same URL choice as the view action: the company's short URI if present, else the
                // profile page URL.
                String profilePage = StaticInfo.user.getProPageUrl();

                if (StaticInfo.user.getCompany() != null && StaticInfo.user.getCompany().getShortUri() != null)
                    profilePage = StaticInfo.user.getCompany().getShortUri();

                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out my new business website "
                        + profilePage);
                sendIntent.setType("text/plain");
                // Started directly without a chooser, so the system picks or asks for a text/plain
                // handler; if none exists, startActivity throws ActivityNotFoundException.
                v.getContext().startActivity(sendIntent);

            }
        });
        dialog.show();
    }


    /**
     * Package-private; builds the analytics parameters from StaticInfo.user, which must be
     * non-null.
     */
    Bundle getParams() {
        Bundle params = new Bundle();
        params.putString("email", StaticInfo.user.getEmail());

        return params;
    }

    @Override
    public int getItemCount() {
        // Counts every entry, separators and titles included.
        return moremenuModels.size();

    }

    /**
     * Holds the four child views of a row, each looked up by id once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout moreLinearLayout;
        ImageView moreImageView;
        TextView moreTextView;
        ImageView arrowMoreImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            moreLinearLayout = (LinearLayout) itemView.findViewById(R.id.linearmore);
            moreImageView = (ImageView) itemView.findViewById(R.id.imagemore);
            moreTextView = (TextView) itemView.findViewById(R.id.textmore);
            arrowMoreImageView = (ImageView) itemView.findViewById(R.id.arrowmore);
            // Holders are never put back in the recycled pool, so a new row is inflated for each
            // position and bold text, red colour or a badge set on one row never carries into
            // another, at the cost of an inflation per bind.
            setIsRecyclable(false);
        }
    }


}
