/*
 * Builds the "More" screen: a header with the user's name, primary trade and company logo, and a
 * RecyclerView menu of MoreMenu rows. onCreateView reads the shared StaticInfo.user state to
 * decide which rows appear and which carry a flag. Company owners get subscription, business,
 * operations and social sections, while other users get a shorter operations section. Every user
 * also gets support, version and logout rows. setUserData runs at creation and again on every
 * resume, so the header is refreshed from StaticInfo each time the fragment returns to the
 * foreground. The logo is either loaded directly or first resolved through a Retrofit download-URL
 * request, then drawn as a circle with Glide.
 */
package com.allator.pro.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.R.drawable;
import com.allator.pro.R.mipmap;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.apiManager.vo.MoreMenu;
import com.allator.pro.more.adapters.MoreFragmentListAdapter;
import com.allator.pro.user.ProfileActivity;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MoreFragment extends Fragment {

    /**
     * Takes no arguments and puts nothing in the fragment's arguments bundle.
     */
    public static Fragment newInstance() {
        return new MoreFragment();
    }

    private RecyclerView recyclerMoreView;
    private MoreFragmentListAdapter moreFragmentListAdapter;

    /**
     * Found in onCreateView and written by setUserData, so setUserData must not run before they
     * are looked up.
     */
    TextView username, serviceName;
    LinearLayout layoutProfileLinearLayout;
    ImageView profileView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View moreView = inflater.inflate(R.layout.fragment_more, container, false);

        recyclerMoreView = moreView.findViewById(R.id.more_recycler_view);
        username = moreView.findViewById(R.id.username);
        serviceName = moreView.findViewById(R.id.servicename);
        layoutProfileLinearLayout = moreView.findViewById(R.id.layoutprofile);
        profileView = moreView.findViewById(R.id.profileView);
        // Called only after all header views are found, because it writes to them.
        setUserData();

        // Sets the OneSignal in-app trigger "level" to 5 each time the view is created.
        OneSignal.addTrigger("level", 5);

        layoutProfileLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ProfileActivity.class);
                startActivity(intent);
            }
        });
        // Each flag is passed as the fourth MoreMenu argument of the rows it applies to; a flag
        // left false means that row is built without it.
        boolean isSubscriptionNew = false;
        boolean isCoverNotUpdated = false;
        boolean isUserNewForCover = false;
        // True only when the user has both a company and a primary trade but plans is null or
        // empty. For example, company and trade set with an empty plan list gives true, while a
        // null company gives false whatever the plans are.
        if (StaticInfo.user.getCompany() != null && StaticInfo.user.getPrimaryTrade() != null) {
            if (StaticInfo.user.getPlans() == null || StaticInfo.user.getPlans()
                    .isEmpty())
                isSubscriptionNew = true;
        }
        // A null short URL flags the webpage row. If getShortUrl throws, the exception is only
        // logged and the flag stays false.
        try {
            if (StaticInfo.getShortUrl() == null) {

                isCoverNotUpdated = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same first-time result flags both the referral row and the insurance row.
        if (Utility.isFirstTime(getContext())) {
            isUserNewForCover = true;
        }
        // Rows with icon 0 and third argument true are section headers, along with the app version
        // and logout rows; every other row passes false. The order of the add calls below is the
        // order of the list handed to the adapter.
        List<MoreMenu> moreMenus = new ArrayList<>();
        MoreMenu myPlansHeader = new MoreMenu(getContext().getResources().getString(R.string.MY_SUBSCRIPTIONS), 0, true);
        MoreMenu myPlans = new MoreMenu(getContext().getResources().getString(R.string.Subscription), mipmap.my_plans, false, isSubscriptionNew);
        MoreMenu myCards = new MoreMenu(getContext().getResources().getString(R.string.Payment_Method), mipmap.my_cards, false);

        MoreMenu myBusinessHeader = new MoreMenu(getContext().getResources().getString(R.string.MY_BUSINESS), 0, true);
        MoreMenu myWebpage = new MoreMenu(getContext().getResources().getString(R.string.My_iTrust_Webpage), mipmap.web_page, false, isCoverNotUpdated);
        MoreMenu myServices = new MoreMenu(getContext().getResources().getString(R.string.My_Services), drawable.ic_my_services, false);
        MoreMenu myGallery = new MoreMenu(getContext().getResources().getString(R.string.My_Gallery), mipmap.my_gallery, false);
        MoreMenu invite = new MoreMenu(getContext().getResources().getString(R.string.lead_referral_community), mipmap.invite, false, isUserNewForCover);
        MoreMenu document = new MoreMenu(getContext().getResources().getString(R.string.documents_menu), mipmap.documents, false);
        MoreMenu workingHours = new MoreMenu(getContext().getResources().getString(R.string.Working_Hours), mipmap.working_hours, false);
        MoreMenu serviceAreas = new MoreMenu(getContext().getResources().getString(R.string.Services_Areas), mipmap.service_areas, false);
        MoreMenu Insurance = new MoreMenu(getContext().getResources().getString(R.string.Get_Insurance_Quote), drawable.ic_cover_wallet, false, isUserNewForCover);

        MoreMenu myOperationsHeader = new MoreMenu(getContext().getResources().getString(R.string.OPERATIONS), 0, true);
        MoreMenu customerPayment = new MoreMenu(getContext().getResources().getString(R.string.Customer_payment), mipmap.customer_payments, false);
        MoreMenu customers = new MoreMenu(getContext().getResources().getString(R.string.Customers), mipmap.customer, false);
        // getString is the same lookup as getContext().getResources().getString while the fragment
        // is attached.
        MoreMenu employees = new MoreMenu(getString(R.string.employees), drawable.ic_employees, false);

        // Owners get subscriptions, business, operations and social sections in that order;
        // everyone else gets only the short operations section in the else branch.
        if (StaticInfo.isCompanyOwner()) {
            moreMenus.add(myPlansHeader);
            moreMenus.add(myPlans);
            moreMenus.add(myCards);

            moreMenus.add(myBusinessHeader);

            // In both branches the webpage row is added only when the pro page URL is non-null, so
            // its flag from getShortUrl can only show when this row exists.
            if (StaticInfo.user.getProPageUrl() != null)
                moreMenus.add(myWebpage);
            moreMenus.add(myServices);
            moreMenus.add(myGallery);
            moreMenus.add(invite);
            moreMenus.add(document);
            moreMenus.add(workingHours);
            // The appointments row reuses the working-hours icon and is built inline with no flag.
            moreMenus.add(new MoreMenu(getString(R.string.appointments_title), mipmap.working_hours, false));
            moreMenus.add(serviceAreas);
            moreMenus.add(Insurance);


            moreMenus.add(myOperationsHeader);
            moreMenus.add(customerPayment);
            moreMenus.add(customers);
            moreMenus.add(employees);

            // The social media header and the Facebook promotion row are added only for owners.
            moreMenus.add(new MoreMenu(getContext().getResources().getString(R.string.social_media_engagement), 0, true));
            moreMenus.add(new MoreMenu(getString(R.string.promote_on_facebook), drawable.ic_thumb_up_black_24dp, false));
        } else {


            // Non-owners see the webpage, gallery and documents rows under the operations header,
            // followed by customers.
            moreMenus.add(myOperationsHeader);
            if (StaticInfo.user.getProPageUrl() != null)
                moreMenus.add(myWebpage);
            moreMenus.add(myGallery);
            moreMenus.add(document);

            moreMenus.add(customers);
        }

        // Added after either branch, so every user gets the support section, the version row and
        // the logout row at the end.
        moreMenus.add(new MoreMenu(getContext().getResources().getString(R.string.SUPPORT), 0, true));
        moreMenus.add(new MoreMenu(getContext().getResources().getString(R.string.Email_Us), mipmap.email_us, false));
        moreMenus.add(new MoreMenu(getContext().getResources().getString(R.string.Chat_With_Us), mipmap.chat_with_us, false));
        moreMenus.add(new MoreMenu(getContext().getResources().getString(R.string.Rate_Us), drawable.ic_rate_review_black_24dp, false));

        moreMenus.add(new MoreMenu(getContext().getResources().getString(R.string.app_version), 0, true));

        moreMenus.add(new MoreMenu(getContext().getResources().getString(R.string.Logout), 0, true));


        // The adapter gets the host activity as well as the finished list.
        moreFragmentListAdapter = new MoreFragmentListAdapter(moreMenus, getActivity());
        recyclerMoreView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerMoreView.setAdapter(moreFragmentListAdapter);
        recyclerMoreView.setHasFixedSize(true);
        recyclerMoreView.setItemViewCacheSize(20);
        recyclerMoreView.setDrawingCacheEnabled(true);
        recyclerMoreView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);

        return moreView;

    }

    @Override
    public void onResume() {
        super.onResume();
        setUserData();
    }

    /**
     * The name is set whenever a user exists, but the trade text is set only when a primary trade
     * exists, so otherwise the previous text stays.
     */
    private void setUserData() {

        if (StaticInfo.user != null) {
            username.setText(StaticInfo.getUserName());
            if (StaticInfo.user.getPrimaryTrade() != null) {
                serviceName.setText(StaticInfo.user.getPrimaryTrade().getName());
            }
        }


        // The logo is loaded only when the user, the company and the logo value are all non-null;
        // if not, profileView is left unchanged.
        if (StaticInfo.user != null && StaticInfo.user.getCompany() != null && StaticInfo.user.getCompany().getCompanyLogo() != null) {

            // A logo without a full URL is a stored file name that needs a download URL first
            if (!StaticInfo.user.getCompany().getCompanyLogo().contains("http")) {
                Retrofit apiClient = ApiClient.getClient(Objects.requireNonNull(getContext()));
                ApiInterface apiInterface = apiClient.create(ApiInterface.class);
                // Requests a download URL for the stored logo name, sending the PROFILE_PIC upload
                // type, an image/jpeg content type and the user id. enqueue runs the request
                // asynchronously, and Retrofit delivers the callbacks on the Android main thread.
                Call<ResponseWrapper<AttachmentVo>> call = apiInterface.getDownloadUrl(UploadType.PROFILE_PIC, StaticInfo.user.getCompany().getCompanyLogo(), "image/jpeg", StaticInfo.user.getId());
                call.enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                        // A non-2xx response shows the error snackbar. A successful response with
                        // a null body or null data shows nothing and leaves the old image.
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().getData() != null) {
                                try {
                                    String DownloadUrl = null;
                                    // The returned URL is decoded as UTF-8 before loading; for
                                    // example, "%2F" in it becomes "/".
                                    DownloadUrl = URLDecoder.decode(response.body().getData().getUrl(), "UTF-8");
                                    Log.d("DownloadUrl", DownloadUrl);
                                    // If the fragment has detached by the time the response
                                    // arrives, requireNonNull throws. The surrounding catch logs
                                    // it and no image is loaded.
                                    Glide.with(Objects.requireNonNull(getContext())).load(DownloadUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(profileView) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(profileView.getContext().getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            profileView.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Snackbar.make(profileView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                        Log.e("Error", t.toString());
                        Snackbar.make(profileView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                    }
                });
            } else {
                // A logo containing "http" is treated as a full URL: it is decoded and loaded
                // directly with no request.
                String DownloadUrl = null;
                try {
                    DownloadUrl = URLDecoder.decode(StaticInfo.user.getCompany().getCompanyLogo(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Uses the same centre-crop and circular rendering as the asynchronous branch.
                Glide.with(Objects.requireNonNull(getContext())).load(DownloadUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(profileView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(profileView.getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        }
    }
}
