/*
 * Creates a business page through the Facebook Graph API from a form that is prefilled with the
 * signed-in user's company data held in StaticInfo. onCreate fills the category autocomplete from
 * a JSON list cached in preferences, or fetches the category tree and flattens it into that list,
 * then fills the form and loads the company logo into a circular image. Pressing Create validates
 * the form, resolves the typed category to an enum and id, and posts the page. It then asks for
 * the new page's access token, stores the token and the page id in preferences, and moves on to
 * FacebookLoginActivity. The fields strPageEnum, strPageId and decodeUrl carry state from the
 * category picker and the logo loader to the post, and isCreatingPage stops the category callback
 * from showing the button again while a post is running.
 */
package com.allator.pro.sep;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.enums.UploadType;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.AttachmentVo;
import com.allator.pro.databinding.ActivityCreatePageBinding;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, so onCreate registers it on the Create button and the
 * image views, and onClick tells them apart by view id.
 */
public class CreatePageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This is bound in onCreate before any listener is set, and every later method reads and
     * writes the form through it.
     */
    ActivityCreatePageBinding binding;
    /**
     * This starts empty and is then replaced by the cached or fetched list through
     * initAutoCompleteTextView. Because matchTypedCategory searches this same list, the text it
     * matches against is the text the dropdown shows.
     */
    ArrayList<PageCategoriesVo> arrPageCategories;

    int clickedView;

    File photoFile;
    /**
     * These defaults are posted unless a category is chosen. onItemClick replaces them, and Create
     * also sets them from typed text that matches a category name.
     */
    String strPageEnum ="LOCAL_SERVICES";
    /**
     * strPageId is posted as the single entry of category_list, and strPageEnum is posted as
     * category_enum, so the two must be changed together.
     */
    String strPageId ="1758418281071392";

    String addressLine1 = "";
    String addressLine2 = "";
    String city = "";
    String state = "";
    /**
     * This holds the decoded logo URL and is posted as the page picture. It stays null while no
     * logo is set or while the server lookup has not yet answered, and then the bundle carries
     * null for picture.
     */
    String decodeUrl=null;

    /**
     * This is true while a page creation request is running.
     */
    boolean isCreatingPage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated and bound here, before the listener calls below touch any
        // view in it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_page);

        binding.btnCreatePage.setOnClickListener(this);
        binding.ivCoverPic.setOnClickListener(this);
        binding.companyImageView.setOnClickListener(this);

        arrPageCategories   = new ArrayList<>();

        // With focus off, the keyboard cannot edit the address field, so its text comes only from
        // the company address set in setCompanyDetails.
        binding.inputPageAddress.setFocusable(false);
        binding.inputPageAddress.setOnClickListener(this);


        // Get Page Category list
        if(Utility.getInstance(CreatePageActivity.this).getString("perf_page_categories_vo").equals("")){
            // An empty cached string means no list has been stored yet. The fetch is asynchronous,
            // and its callback both fills the dropdown and writes the cache that later launches
            // read here instead.
            loadPageCategories();
        }else{
            // A TypeToken is needed because generic type arguments are erased at runtime, and
            // without it Gson could not know that the list elements are PageCategoriesVo.
            Type listType = new TypeToken<ArrayList<PageCategoriesVo>>() {}.getType();
            arrPageCategories = new Gson().fromJson(Utility.getInstance(CreatePageActivity.this).getString("perf_page_categories_vo"),listType);
            initAutoCompleteTextView(arrPageCategories);

        }
        // This runs whether or not the categories came from the cache, because filling the company
        // fields does not depend on the category list.
        setCompanyDetails();
    }

    /**
     * Copies name, description, website, address, phone, city and state from StaticInfo.user into
     * the form, and then loads the company logo. A logo that contains http is loaded straight from
     * its decoded URL, and any other value is first sent to the server to get a download URL.
     */
    @SuppressLint("SetTextI18n")
    private void setCompanyDetails() {
        // A single try guards the whole chain, so a null user or company stops every later line
        // without any message. Fields set before the failure keep their values.
        try{
            binding.inputPageName.setText(StaticInfo.user.getCompany().getName());
            binding.inputPageAbout.setText(StaticInfo.user.getCompany().getDescription());
            // This first website value is replaced below whenever the company has a short URI.
            binding.inputPageWebSite.setText(StaticInfo.user.getProPageUrl());

            if (StaticInfo.user.getCompany().getAddress() != null) {
                binding.inputPageAddress.setText(StaticInfo.user.getCompany().getAddress().getDisplayAddress());
            }
            binding.inputPagePhone.setText(StaticInfo.user.getMobileNumber());
            // City and state are filled only when there is an address. Otherwise they stay empty,
            // and isFieldValidated stops Create until the user types them in.
            if (StaticInfo.user.getCompany().getAddress() != null) {
                binding.inputPageCity.setText(StaticInfo.user.getCompany().getAddress().getCity());
                binding.inputPageState.setText(StaticInfo.user.getCompany().getAddress().getState());
            }

            if(StaticInfo.user.getCompany() != null && StaticInfo.user.getCompany().getShortUri() != null){
                binding.inputPageWebSite.setText(StaticInfo.user.getCompany().getShortUri());
            }

            // This replaces the description set above, so the stored description is kept only
            // when the primary trade or the address is missing.
            if (StaticInfo.user.getPrimaryTrade() != null && StaticInfo.user.getCompany().getAddress() != null) {
                // Worked example: company name Acme, trade Plumbing and city Springfield give
                // "Acme is a full service Plumbing provider, proudly serving customers in the
                // Springfield and surrounding areas."
                binding.inputPageAbout.setText(StaticInfo.user.getCompany().getName()+" is a full service "+ StaticInfo.user.getPrimaryTrade().getName()+" provider, proudly serving customers in the "+ StaticInfo.user.getCompany().getAddress().getCity()+" and surrounding areas.");
            }




            if (StaticInfo.user.getCompany().getCompanyLogo()!= null) {
                // Any logo value that contains http is treated as a complete URL. Other values are
                // treated as stored keys that only the download-URL call below can resolve.
                if (StaticInfo.user.getCompany().getCompanyLogo().contains("http")) {
                    try {
                        // Decoding turns escapes back into characters, for example %20 into a
                        // space and %2F into a slash, so Glide receives a plain URL.
                        decodeUrl = URLDecoder.decode(StaticInfo.user.getCompany().getCompanyLogo(),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("DownloadUrl",decodeUrl);
                    // asBitmap together with BitmapImageViewTarget delivers the decoded bitmap to
                    // setResource. This lets the code wrap the bitmap in a circular drawable
                    // instead of letting Glide set the square image directly.
                    Glide.with(this).load(decodeUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(binding.companyImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Here we use a utility class to define circular Drawables from the fetched bitmap
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(binding.companyImageView.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            binding.companyImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });

                } else {
                    // get Download url from server
                    ApiClient.getClient(CreatePageActivity.this).create(ApiInterface.class).getDownloadUrl(UploadType.PROFILE_PIC,StaticInfo.user.getCompany().getCompanyLogo(),"image/jpeg",StaticInfo.user.getId()).enqueue(new Callback<ResponseWrapper<AttachmentVo>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<AttachmentVo>> call, Response<ResponseWrapper<AttachmentVo>> response) {
                            // Each level is checked in turn. If any level is missing, the image
                            // and decodeUrl are left as they were, and the user sees no message.
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (response.body().getData() != null) {
                                        try {

                                            AttachmentVo attachmentVo = response.body().getData();
                                            // decodeUrl is set only when this response arrives, so
                                            // if Create is pressed before then, the page is posted
                                            // without this picture.
                                            decodeUrl = URLDecoder.decode(attachmentVo.getUrl(), "UTF-8");
                                            Log.d("DownloadUrl",decodeUrl);
                                            Glide.with(CreatePageActivity.this).load(decodeUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(binding.companyImageView) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    // Here we use a utility class to define circular Drawables from the fetched bitmap
                                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(binding.companyImageView.getContext().getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    binding.companyImageView.setImageDrawable(circularBitmapDrawable);
                                                }
                                            });


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<AttachmentVo>> call, Throwable t) {
                            // A network failure is only logged, and the logo stays as it is in the
                            // layout.
                            Log.e("Error",t.toString());
                        }
                    });
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only the Create case sends anything. The two image cases just record which view was tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCreatePage:
                // Validation comes first, so a category lookup or a request happens only when
                // every required field passes.
                if(isFieldValidated()){
                    // The typed text is matched before the check below, so a typed category name
                    // overrides an earlier dropdown pick or the defaults.
                    matchTypedCategory();
                    // Without a stored user id there is no graph path to post to, so the tap does
                    // nothing and shows no message.
                    if(strPageEnum !=null && !strPageEnum.equals("") && Utility.getInstance(CreatePageActivity.this).getString("pref_user_id")!=null && !Utility.getInstance(CreatePageActivity.this).getString("pref_user_id").equals("")){
                        // The flag is set before the button is hidden, so a category response that
                        // arrives during the post does not show the button again and allow a
                        // second post.
                        isCreatingPage = true;
                        binding.btnCreatePage.setVisibility(View.GONE);
                        binding.progressCircular.setVisibility(View.VISIBLE);
                        createPage(Utility.getInstance(CreatePageActivity.this).getString("pref_user_id"));
                    }
                }

                break;
            case R.id.ivCoverPic:
                clickedView=R.id.ivCoverPic;
                break;
            case R.id.companyImageView:
                clickedView=R.id.companyImageView;



                break;
        }
    }



    private boolean isFieldValidated() {
        // Because && short-circuits, the checks stop at the first one that fails, and later fields
        // are not checked on that tap. The phone is checked twice, first for text and then for a
        // valid number.
        return (Utility.hasText(binding.inputPageName,getString(R.string.err_empty_name)))
                && (Utility.hasText(binding.inputPageAbout,getString(R.string.err_empty_about)))
                && (Utility.hasText(binding.inputPageWebSite,getString(R.string.err_empty_website)))
                && (Utility.hasText(binding.inputPagePhone,getString(R.string.err_empty_phone)))
                && (Utility.isPhoneNumber(binding.inputPagePhone,getString(R.string.err_valid_phone)))
                && (Utility.hasText(binding.inputPageAddress,getString(R.string.err_empty_address)))
                && (Utility.hasText(binding.inputPageCity,getString(R.string.err_empty_city)))
                && (Utility.hasText(binding.inputPageState,getString(R.string.err_empty_state)))
                && (Utility.hasText(binding.tvPageCategory,getString(R.string.err_empty_category)));
    }

    /**
     * Looks for a category whose trimmed name equals the trimmed typed text, ignoring case, so
     * typing "  bakery" matches an entry named "Bakery ". The first match wins, which in the
     * flattened list means a parent comes before its children. With no match, or with an empty
     * list, strPageEnum and strPageId keep their defaults or the last dropdown pick.
     */
    private void matchTypedCategory() {
        String typed = binding.tvPageCategory.getText().toString().trim();
        for (PageCategoriesVo vo : arrPageCategories) {
            if (vo != null && vo.getName() != null && vo.getName().trim().equalsIgnoreCase(typed)) {
                strPageEnum = vo.getApi_enum();
                strPageId = vo.getId();
                return;
            }
        }
    }

    /**
     * With a threshold of 1, suggestions appear after the first typed character. Create looks up
     * the typed text in this list to set the enum and id.
     */
    private void initAutoCompleteTextView(ArrayList<PageCategoriesVo> arrPageCategories){
        // The list is stored on the field so that matchTypedCategory searches the same entries the
        // adapter shows.
        this.arrPageCategories = arrPageCategories;
        PagesCategoryAdapter adapter = new PagesCategoryAdapter(CreatePageActivity.this, R.layout.item_page_category, arrPageCategories);
        // With a threshold of 1, suggestions appear as soon as one character is typed.
        binding.tvPageCategory.setThreshold(1);
        binding.tvPageCategory.setAdapter(adapter);
        binding.tvPageCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter at the clicked position, so it is the entry the
                // user saw in the dropdown.
                PageCategoriesVo pageCategoriesVo       =   (PageCategoriesVo)parent.getItemAtPosition(position);
                // Setting the text to the exact name means matchTypedCategory finds this same
                // entry again on Create, as long as the user does not edit the text afterwards.
                binding.tvPageCategory.setText(pageCategoriesVo.getName());
                strPageEnum   = pageCategoriesVo.getApi_enum();
                strPageId  = pageCategoriesVo.getId();
                Log.e("CreatePageActivity"," onItemClick Api_enum "+pageCategoriesVo.getApi_enum()+" strPageId "+strPageId);
            }
        });
    }



    /**
     * Sends an asynchronous GET for /fb_page_categories with the current access token. The
     * callback flattens up to six levels of nested fb_page_categories into one list, shows it in
     * the dropdown, and caches it as JSON for later launches.
     */
    private void loadPageCategories(){
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/fb_page_categories",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // This restores the button state unless a page creation is running.
                        // Nothing here changes when the request fails.
                        if (!isCreatingPage) {
                            // The button is shown again here only while no post is running. During
                            // a post, the post's own callbacks restore the button.
                            binding.btnCreatePage.setVisibility(View.VISIBLE);
                            binding.progressCircular.setVisibility(View.GONE);
                        }
                        Log.e("CreatePageActivity","loadPageCategories response "+response.getRawResponse());



                        try {
                            // The top-level categories are read from the data array of the raw
                            // response body.
                            JSONArray jsonArray = new JSONObject(response.getRawResponse()).getJSONArray("data");
                            ArrayList<PageCategoriesVo> arrPageCategories = new ArrayList<>();

                            // The walk is depth-first, and each entry is added before its
                            // children. Worked example: a top entry A with children B and D, where
                            // B has a child C, yields A, B, C, D.
                            for (int i=0; i<jsonArray.length();i++){
                                PageCategoriesVo vo = new PageCategoriesVo();
                                vo.setName(jsonArray.getJSONObject(i).getString("name"));
                                vo.setApi_enum(jsonArray.getJSONObject(i).getString("api_enum"));
                                vo.setId(jsonArray.getJSONObject(i).getString("id"));
                                arrPageCategories.add(vo);

                                // The empty branch skips entries whose child array is missing or
                                // empty, so those entries add nothing below themselves.
                                if(jsonArray.getJSONObject(i).optJSONArray("fb_page_categories")==null || jsonArray.getJSONObject(i).optJSONArray("fb_page_categories").length()<=0){
                                }else{

                                    for(int j=0; j<jsonArray.getJSONObject(i).optJSONArray("fb_page_categories").length(); j++){
                                        PageCategoriesVo vo2 = new PageCategoriesVo();
                                        vo2.setName(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getString("name"));
                                        vo2.setApi_enum(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getString("api_enum"));
                                        vo2.setId(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getString("id"));

                                        arrPageCategories.add(vo2);


                                        // The same test one level down decides whether this
                                        // second-level entry has children to walk.
                                        if(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).optJSONArray("fb_page_categories")==null || jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").length()<=0){
                                        }else{
// For 3rd Depth start
                                            for(int w=0; w<jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").length(); w++){
                                                PageCategoriesVo vo3 = new PageCategoriesVo();
                                                vo3.setName(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getString("name"));
                                                vo3.setApi_enum(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getString("api_enum"));
                                                vo3.setId(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getString("id"));

                                                arrPageCategories.add(vo3);

                                                // This test decides whether a third-level entry has
                                                // children. Missing or empty arrays are skipped, as
                                                // at the higher levels.
                                                if(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).optJSONArray("fb_page_categories")==null || jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).optJSONArray("fb_page_categories").length()<=0){
                                                }else{
// For 4rd Depth start
                                                    for(int x=0; x<jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).optJSONArray("fb_page_categories").length(); x++){
                                                        PageCategoriesVo vo4 = new PageCategoriesVo();
                                                        vo4.setName(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).optJSONArray("fb_page_categories").getJSONObject(x).getString("name"));
                                                        vo4.setApi_enum(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).optJSONArray("fb_page_categories").getJSONObject(x).getString("api_enum"));
                                                        vo4.setId(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).optJSONArray("fb_page_categories").getJSONObject(x).getString("id"));

                                                        arrPageCategories.add(vo4);

                                                        // This test decides whether a fourth-level entry has
                                                        // children to read as the fifth level.
                                                        if(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).optJSONArray("fb_page_categories")==null || jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).optJSONArray("fb_page_categories").length()<=0){
                                                        }else{

                                                            // For 5rd Depth start
                                                            for(int y=0; y<jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).optJSONArray("fb_page_categories").length(); y++){
                                                                PageCategoriesVo vo5 = new PageCategoriesVo();
                                                                vo5.setName(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).optJSONArray("fb_page_categories").getJSONObject(y).getString("name"));
                                                                vo5.setApi_enum(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).optJSONArray("fb_page_categories").getJSONObject(y).getString("api_enum"));
                                                                vo5.setId(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).optJSONArray("fb_page_categories").getJSONObject(y).getString("id"));

                                                                arrPageCategories.add(vo5);

                                                                // This test decides whether a fifth-level entry has
                                                                // children. The sixth level below is the last one
                                                                // read.
                                                                if(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).getJSONArray("fb_page_categories").getJSONObject(y).optJSONArray("fb_page_categories")==null || jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).getJSONArray("fb_page_categories").getJSONObject(y).optJSONArray("fb_page_categories").length()<=0){
                                                                }else{

                                                                    // For 6th Depth start
                                                                    for(int z=0; z<jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).getJSONArray("fb_page_categories").getJSONObject(y).optJSONArray("fb_page_categories").length(); z++){
                                                                        PageCategoriesVo vo6 = new PageCategoriesVo();
                                                                        vo6.setName(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).getJSONArray("fb_page_categories").getJSONObject(y).optJSONArray("fb_page_categories").getJSONObject(z).getString("name"));
                                                                        vo6.setApi_enum(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).getJSONArray("fb_page_categories").getJSONObject(y).optJSONArray("fb_page_categories").getJSONObject(z).getString("api_enum"));
                                                                        vo6.setId(jsonArray.getJSONObject(i).getJSONArray("fb_page_categories").getJSONObject(j).getJSONArray("fb_page_categories").getJSONObject(w).getJSONArray("fb_page_categories").getJSONObject(x).getJSONArray("fb_page_categories").getJSONObject(y).optJSONArray("fb_page_categories").getJSONObject(z).getString("id"));

                                                                        // Sixth-level entries are added without looking at
                                                                        // their own children, so any deeper categories never
                                                                        // reach the list.
                                                                        arrPageCategories.add(vo6);

                                                                    }
                                                                    // -----------------------------------------------For 6th depth end

                                                                }

                                                            }
                                                            // -----------------------------------------------For 5rd depth end



                                                        }


                                                    }// -----------------------------------------------For 4rd depth end
                                                }



                                            }// -----------------------------------------------For 3rd depth end

                                        }




                                    }



                                }


                            }
                            Log.e("CreatePageActivity"," loadPageCategories arrPageCategories.size() "+arrPageCategories.size());
                            // An empty result is neither shown nor cached, so the next onCreate
                            // finds no cache and fetches again.
                            if(arrPageCategories.size()>0){
                                initAutoCompleteTextView(arrPageCategories);
                                // Once this is stored, onCreate reads it and skips the fetch on
                                // later launches.
                                Utility.getInstance(CreatePageActivity.this).setString("perf_page_categories_vo",new Gson().toJson(arrPageCategories));
                            }

                        } catch (JSONException e) {
                            // A missing name, api_enum or id in any entry throws here. The whole
                            // partial list is then dropped, without being shown or cached.
                            e.printStackTrace();
                        }
                    }
                }
        );
        request.executeAsync();

    }



    private void addCategories(JSONObject JSONObjectWhile){
        if(JSONObjectWhile.optJSONArray("fb_page_categories")==null || JSONObjectWhile.optJSONArray("fb_page_categories").length()<=0){
        }else{

           for(int j=0; j<JSONObjectWhile.optJSONArray("fb_page_categories").length(); j++){

                PageCategoriesVo pageCategoriesVo = new PageCategoriesVo();
                try {
                    pageCategoriesVo.setName(JSONObjectWhile.optJSONArray("fb_page_categories").getJSONObject(j).getString("name"));
                    pageCategoriesVo.setApi_enum(JSONObjectWhile.optJSONArray("fb_page_categories").getJSONObject(j).getString("api_enum"));

                    final JSONObject[] JSONObjectWhileIn = {JSONObjectWhile.optJSONArray("fb_page_categories").getJSONObject(j)};
                    while (JSONObjectWhileIn[0] !=null){
                        Log.e("CreatePageActivity"," addCategories while  while "+j);
                        addCategories(JSONObjectWhileIn[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arrPageCategories.add(pageCategoriesVo);


            }
        }

    }

    /**
     * Builds the Graph parameters from the form and the chosen category, and posts them to
     * /{userId}/accounts. If the response has an id, it goes on to getPageAccessToken. If there is
     * an error, it shows the error's user message, or the technical message when no user message
     * is given.
     */
    private void createPage(String userId) {

        AddressVo customAddressVo = new AddressVo();
        // Only city, state and country are set on the address, and the full street text goes
        // separately in the address parameter.
        customAddressVo.setCity(binding.inputPageCity.getText().toString());
        customAddressVo.setState(binding.inputPageState.getText().toString());

        // The country is fixed, whatever the typed state or city.
        customAddressVo.setCountry("USA");

        // make the bundle object
        Bundle bundle = new Bundle();
        bundle.putString("name", binding.inputPageName.getText().toString());
        bundle.putString("category_enum", strPageEnum);
        bundle.putString("about", binding.inputPageAbout.getText().toString());
        bundle.putString("website", binding.inputPageWebSite.getText().toString());
        bundle.putString("picture", decodeUrl);
        bundle.putString("cover_photo", "{\"url\": \"https://cdn.example/cover.png\"}");

        // The location is sent as a JSON string that Gson builds from the address object.
        bundle.putString("location", new Gson().toJson(customAddressVo));
        bundle.putString("address", binding.inputPageAddress.getText().toString());
        bundle.putString("phone", binding.inputPagePhone.getText().toString());

        // category_list carries exactly one id, the one taken from the picker, the typed match or
        // the default.
        String[] stringArray = new String[1];
        stringArray[0] = strPageId;

        // Gson writes the array as a JSON list. Worked example: strPageId 42 gives ["42"].
        bundle.putString("category_list", new Gson().toJson(stringArray));

        Log.e("CreatePageActivity","createPage response "+new Gson().toJson(bundle));

        // Worked example: user id 7 gives the path /7/accounts.
        String graphPath = "/" + userId + "/accounts";
        new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, bundle, HttpMethod.POST, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                // The button, the spinner and the flag are reset before the response is checked,
                // so the form can be used again after any outcome.
                binding.btnCreatePage.setVisibility(View.VISIBLE);
                binding.progressCircular.setVisibility(View.GONE);
                isCreatingPage = false;
                Log.e("CreatePageActivity","createPage response "+response.getRawResponse());
                // A raw body is expected to hold the new page id. If it holds no id, getString
                // throws, the exception is only printed, and no further request is made.
                if(response.getRawResponse()!=null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getRawResponse());
                        String pageId = jsonObject.getString("id");
                        // Only a non-empty id leads to the token request, and the page is set up
                        // there.
                        if (!pageId.equals("")) {
                            getPageAccessToken(jsonObject.getString("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(response.getError()!=null){
                    String errType="";
                    String errMsg="";
                    Log.e("CreatePageActivity"," createPage err response "+response.getError().getErrorUserMessage());
                    if(response.getError().getErrorType()!=null){
                        errType = response.getError().getErrorType();
                    }
                    if(response.getError().getErrorMessage()!=null){
                        errMsg = response.getError().getErrorMessage();
                    }
                    // fall back to the technical message when no user message is given
                    String errUserMsg=errMsg;
                    if(response.getError().getErrorUserMessage()!=null){
                        errUserMsg = response.getError().getErrorUserMessage();
                    }
                    // The long toast keeps the message on screen, and the form stays open so the
                    // user can try again.
                    Toast.makeText(CreatePageActivity.this,errUserMsg,Toast.LENGTH_LONG).show();

                }
            }
        }).executeAsync();

    }



    /**
     * Asks the Graph API for the new page's id and access_token. When both are present, it stores
     * them in preferences, confirms with a toast, and leaves for FacebookLoginActivity.
     */
    private void getPageAccessToken(String recordId) {

        // Worked example: record id 42 gives /42?fields=access_token, and the id field comes back
        // in the response by default.
        String graphPath = "/" + recordId+"?fields=access_token";
        new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, null, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                binding.btnCreatePage.setVisibility(View.VISIBLE);
                binding.progressCircular.setVisibility(View.GONE);
                Log.e("CreatePageActivity","getPageAccessToken response received");


                if (response.getRawResponse() != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response.getRawResponse());
                        String pageId = jsonObject.getString("id");
                        String accessToken = jsonObject.getString("access_token");
                        // Both values must be non-empty. Otherwise the screen stays open with no
                        // message, even though the page was already created.
                        if (!pageId.equals("") && !accessToken.equals("")) {

                            // The token and id are saved under pref_page_access_token and
                            // pref_page_id for the screens that follow.
                            Utility.getInstance(CreatePageActivity.this).setString("pref_page_access_token",accessToken);
                            Utility.getInstance(CreatePageActivity.this).setString("pref_page_id",pageId);
                            Toast.makeText(CreatePageActivity.this, "Page created successfully", Toast.LENGTH_SHORT).show();


                            startActivity(new Intent(CreatePageActivity.this, FacebookLoginActivity.class));
                            // finish removes this form from the back stack, so pressing Back from
                            // the next screen does not return to a form for a page that already
                            // exists.
                            finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }).executeAsync();

    }


}
