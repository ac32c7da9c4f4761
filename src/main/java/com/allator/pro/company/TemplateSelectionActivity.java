/*
 * Lets the user pick a web profile template for their company and saves that choice to the server.
 * On each resume, if the device is online, it fetches templates of type WEB_TEMPLATE, builds one
 * thumbnail for each template that has an image, lists the thumbnails horizontally and previews
 * the first one. Tapping a thumbnail previews its image and sets templateId by matching that image
 * against the fetched list. Saving runs three calls in sequence: a permission check, a company
 * update carrying the chosen id, and a ping that refreshes StaticInfo.user before the screen is
 * left. With nothing chosen, saving only shows a dialog asking for a pick.
 */
package com.allator.pro.company;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.CompanyVo;
import com.allator.pro.apiManager.vo.DeviceInfoVo;
import com.allator.pro.apiManager.vo.PermissionVo;
import com.allator.pro.apiManager.vo.TemplateVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.company.adapters.TemplateItemHolder;
import com.allator.pro.company.adapters.TemplateThumbnailAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.Item;
import com.allator.pro.utilities.selectionRecyclerviewAdapter.SelectableItem;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemplateSelectionActivity extends AppCompatActivity {


    ZoomageView previewImageView;
    ImageButton backButton;
    RecyclerView bottomRecyclerView;
    TextView saveTextView, selectedTemplateText;
    TemplateItemHolder.OnItemSelectedListener onItemSelectedListener;
    ProgressBar progressBar;
    /**
     * Null until a thumbnail is tapped, and reset to null by every fetch. So the automatic preview
     * of the first template does not count as a choice, and saving right after loading shows the
     * popup.
     */
    Long templateId;
    /**
     * Replaced by each successful fetch. The selection listener searches it to turn a previewed
     * image back into a template id.
     */
    private List<TemplateVo> invoiceTemplateVos = new ArrayList<>();
    /**
     * Recomputed on every permission response: it starts false and becomes true at the first
     * CREATE entry.
     */
    private boolean hasCreatePermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_selection);
        initUI();
        setUpListeners();
    }

    /**
     * Templates reload on every resume, not only on first creation, so coming back to this screen
     * clears any earlier selection. When offline nothing is fetched and the old list stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utility.checkInternetConenction(this)){
            getTemplates();
        }
    }

    private void initUI() {
        backButton = findViewById(R.id.backBtn);
        bottomRecyclerView = findViewById(R.id.thumnailsBottom);
        saveTextView = findViewById(R.id.save);
        previewImageView = findViewById(R.id.preview);
        progressBar = findViewById(R.id.progressBar);
        selectedTemplateText = findViewById(R.id.selectedTemplateText);

        // A selectable item holds only a name and the value loaded as its image, with no id. The
        // id is therefore recovered afterwards by comparing that value with each template's first
        // image location.
        onItemSelectedListener = new TemplateItemHolder.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SelectableItem item) {
                // The spinner stays visible until Glide reports success or failure. Both callbacks
                // return false, so Glide still applies its own default handling of the result.
                progressBar.setVisibility(View.VISIBLE);
                selectedTemplateText.setText(item.getName());
                Glide.with(previewImageView.getContext())
                        .load(item.getSurname())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(previewImageView);
                // The loop does not break, so if two templates share the same first image, the
                // later one's id wins. If none match, templateId keeps its previous value.
                if (!invoiceTemplateVos.isEmpty()) {
                    for (TemplateVo vos : invoiceTemplateVos) {
                        if (vos.getImageLocations() != null && !vos.getImageLocations().isEmpty()
                                && vos.getImageLocations().get(0).equals(item.getSurname())) {
                            templateId = vos.getId();
                        }
                    }
                }
            }
        };
        // Shows the whole template without cropping, shrinking it only when it is larger than the
        // view.
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void getTemplates() {
        // The same loading dialog is dismissed in both the response and the failure callback.
        Dialog dialog=Utility.loadingDialog(this);
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<TemplateVo>> call = apiInterface.getTemplates("WEB_TEMPLATE");
        call.enqueue(new Callback<ResponseWrapper<TemplateVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<TemplateVo>> call, Response<ResponseWrapper<TemplateVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getList() != null) {
                            // The list is stored before thumbnails are built, so the selection
                            // listener sees the new templates even if building fails below.
                            invoiceTemplateVos = response.body().getList();
                            List<Item> items;
                            // A template with no image locations is left out of the thumbnails.
                            // Any other exception is printed and reported with a message.
                            try {
                                items = new ArrayList<>();
                                if (invoiceTemplateVos != null && !invoiceTemplateVos.isEmpty()) {
                                    for (TemplateVo vos : invoiceTemplateVos) {
                                        if (vos.getImageLocations() != null && !vos.getImageLocations().isEmpty()) {
                                            items.add(new Item(vos.getTemplateName(), vos.getImageLocations().get(0)));
                                        }
                                    }

                                    // A new adapter and layout manager are created on every fetch,
                                    // replacing whatever the list showed before.
                                    TemplateThumbnailAdapter adapter = new TemplateThumbnailAdapter(TemplateSelectionActivity.this,
                                            items,
                                            onItemSelectedListener);
                                    bottomRecyclerView.setHasFixedSize(true);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(TemplateSelectionActivity.this,
                                            LinearLayoutManager.HORIZONTAL,
                                            false);
                                    bottomRecyclerView.setLayoutManager(layoutManager);
                                    bottomRecyclerView.setAdapter(adapter);
                                    progressBar.setVisibility(View.VISIBLE);
                                    // Clears any earlier selection so that only an explicit tap
                                    // makes saving proceed.
                                    templateId = null;
                                    // If every template lacks images, items is empty and get(0)
                                    // throws. The catch below then reports the error, and no
                                    // preview is loaded.
                                    selectedTemplateText.setText(items.get(0).getName());
                                    Glide.with(previewImageView.getContext())
                                            .load(items.get(0).getSurname())
                                            .listener(new RequestListener<String, GlideDrawable>() {
                                                @Override
                                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                    progressBar.setVisibility(View.GONE);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                    progressBar.setVisibility(View.GONE);
                                                    return false;
                                                }
                                            })
                                            .into(previewImageView);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Snackbar.make(bottomRecyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            // Null list, null body and unsuccessful status each end in the same
                            // generic message.
                            Snackbar.make(bottomRecyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(bottomRecyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(bottomRecyclerView, Utility.SOMETHING_WENT_WRONG, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<TemplateVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                // Any transport failure, whatever its cause, is reported to the user as a missing
                // connection.
                Snackbar.make(bottomRecyclerView, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    //wireup all buttons
    private void setUpListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a selection, saving starts the permission, update and ping sequence.
                // Without one, the user is only asked to choose a template.
                if (templateId != null) {
                    checkAccessPermission();
                } else {

                    showPopup();

                }
            }


        });

    }

    /*
check access permission  of logged in user from server
 */
    private void checkAccessPermission() {
        Dialog dialog=Utility.loadingDialog(this);
        ApiInterface apiInterface = ApiClient.getClient(this).create(ApiInterface.class);
        // Permissions are checked against the owning account: a company owner's own auth user id,
        // or otherwise the owner user id stored on the current user.
        Call<ResponseWrapper<PermissionVo>> call = apiInterface.checkAccessPermission(StaticInfo.isCompanyOwner() ? StaticInfo.user.getAuthUserId() : StaticInfo.user.getOwnerUserId(), "WEB", "WEB_TEMPLATE");
        call.enqueue(new Callback<ResponseWrapper<PermissionVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<PermissionVo>> call, Response<ResponseWrapper<PermissionVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    // When the list is null, nothing else happens; the dialog is already closed
                    // and no message is shown.
                    if (response.body().getList() != null) {
                        // Starts false so that a missing CREATE entry denies saving. For example,
                        // a list of VIEW and create sets it true, because the match ignores case.
                        hasCreatePermission = false;
                        for (PermissionVo model : response.body().getList()) {
                            if (model.getName().equalsIgnoreCase("CREATE")) {
                                hasCreatePermission = true;
                                break;
                            }
                        }
                        if (hasCreatePermission){
                            // The update only runs when a user and a company are cached locally.
                            // Otherwise the tap ends silently.
                            if (StaticInfo.user != null) {

                                if (StaticInfo.user.getCompany() != null) {
                                    // Only the company id and the new template id are set on the
                                    // object sent to the server.
                                    CompanyVo vo = new CompanyVo();
                                    vo.setId(StaticInfo.user.getCompany().getId());
                                    vo.setWebProfileTemplateId(templateId);
                                    updateCompany(vo);
                                }
                            }
                        }else {
                            // This is reached only when hasCreatePermission is false, so the popup
                            // always receives false here.
                            Utility.showUpgradePopUp(hasCreatePermission, TemplateSelectionActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<PermissionVo>> call, Throwable t) {
                // A failed permission call only closes the dialog; the user gets no message and
                // can tap save again.
                Utility.dismissProgressDialog(dialog);
            }
        });
    }

    private void updateCompany(CompanyVo vo) {
        Dialog dialog = Utility.loadingDialog(this);
        ApiInterface backendService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<CompanyVo>> call = backendService.getUpdateCompany(vo);
        call.enqueue(new Callback<ResponseWrapper<CompanyVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<CompanyVo>> call, Response<ResponseWrapper<CompanyVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        if(response.body().getData() != null) {
                            // The cached company is updated at once, before ping below replaces
                            // the whole cached user with the server's copy.
                            StaticInfo.user.getCompany().setWebProfileTemplateId(templateId);
                            // Leaving the screen is delayed until ping succeeds, so navigation
                            // uses freshly loaded user data.
                            ping();
                        } else {
                            Toast.makeText(TemplateSelectionActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(TemplateSelectionActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TemplateSelectionActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<CompanyVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Toast.makeText(TemplateSelectionActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void ping() {
        Dialog dialog = Utility.loadingDialog(this);
        // The ping request carries this device's details, and its response supplies the refreshed
        // user.
        DeviceInfoVo deviceInfoVo = Utility.getDeviceInfo(this);
        ApiInterface backendService = ApiClient.getClient(this).create(ApiInterface.class);
        Call<ResponseWrapper<UserVo>> call = backendService.ping(deviceInfoVo);
        call.enqueue(new Callback<ResponseWrapper<UserVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<UserVo>> call, Response<ResponseWrapper<UserVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if(response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // Replaces the global user that other screens read, including the company
                    // holding the template id just saved.
                    StaticInfo.user = response.body().getData();

                    // If the fromMore extra is true, the screen just closes back to its caller. If
                    // extras are absent, or the flag is false or missing (getBoolean then returns
                    // false), the flow moves on to ProfileLinkSelectionActivity.
                    if(getIntent().getExtras() != null) {
                        if (Objects.requireNonNull(getIntent().getExtras()).getBoolean("fromMore")) {
                            finish();
                        } else {
                            Intent intent = new Intent(TemplateSelectionActivity.this, ProfileLinkSelectionActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(TemplateSelectionActivity.this, ProfileLinkSelectionActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<UserVo>> call, Throwable t) {
                // On failure the dialog closes but the screen stays open with no message. The
                // company update has already been sent, so saving again repeats it.
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
            }
        });
    }

    /*
  ask the user to pick a template before saving
   */
    private void showPopup() {
        // Wrapping the context in the dialogAnimation style themes this dialog separately from the
        // activity.
        final Dialog requestDialog= new Dialog(new ContextThemeWrapper(this,   R.style.dialogAnimation));
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView( R.layout.custom_alrert_dialogue);
        requestDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Back presses and outside taps cannot close it; only the single button dismisses it.
        requestDialog.setCancelable(false);
        requestDialog.getWindow().setGravity(Gravity.CENTER);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView title = (TextView) requestDialog.findViewById(R.id.tilltle);
        TextView description = (TextView) requestDialog.findViewById(R.id.description);
        final Button yes = (Button) requestDialog.findViewById(R.id.positivebutton);
        final Button no = (Button) requestDialog.findViewById(R.id.negativebutton);

        title.setText(R.string.make_your_website_awesome);
        description.setText(R.string.select_best_temp);
        // Only one button is shown, relabelled Okay, because the dialog just informs the user and
        // offers no choice.
        no.setVisibility(View.GONE);
        yes.setText(R.string.okay);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
            }
        });
        requestDialog.show();
    }
}
