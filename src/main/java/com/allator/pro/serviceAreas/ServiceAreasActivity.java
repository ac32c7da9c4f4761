/*
 * Shows the user's service areas in a list and on a map, and lets the user add an area or replace
 * one by picking a US place from the Places autocomplete overlay. Add and onEditClick open the
 * same picker; onActivityResult passes the chosen coordinates to getAddressFromLocation, which
 * reverse-geocodes them into an AddressVo. When editserviceAreaVo is set the address goes to
 * updateServiceArea; otherwise it is appended to the list at once and sent to saveServiceArea,
 * which removes it again if the save fails. Each successful write reloads the list through
 * getServiceAreas, which replaces serviceAreaVos and the adapter.
 */
package com.allator.pro.serviceAreas;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.snackbar.Snackbar;
import com.allator.pro.R;
import com.allator.pro.apiManager.ApiClient;
import com.allator.pro.apiManager.ApiInterface;
import com.allator.pro.apiManager.ResponseWrapper;
import com.allator.pro.apiManager.vo.AddressVo;
import com.allator.pro.apiManager.vo.LocationVo;
import com.allator.pro.apiManager.vo.ServiceAreaVo;
import com.allator.pro.apiManager.vo.UserVo;
import com.allator.pro.serviceAreas.adapters.ServiceAreasListAdapter;
import com.allator.pro.utilities.StaticInfo;
import com.allator.pro.utilities.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceAreasActivity extends AppCompatActivity implements OnMapReadyCallback, ServiceAreaOnClickInterface {

    /**
     * The map view needs its lifecycle forwarded by hand, which onCreate, onResume, onPause and
     * onDestroy do.
     */
    MapView mMapView;
    /**
     * Null until onMapReady; setupMap dereferences it, so every other caller checks it first.
     */
    private GoogleMap googleMap;
    RecyclerView recyclerView;
    TextView addButton;

    /**
     * Identifies the autocomplete result in onActivityResult; Add and edit share it, so
     * editserviceAreaVo is what tells the two apart.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2;
    /**
     * Backs the adapter: getServiceAreas swaps in the server list, getAddressFromLocation appends
     * to it and discardUnsavedArea removes from it, each followed by a new adapter.
     */
    List<ServiceAreaVo> serviceAreaVos;
    private ServiceAreasListAdapter serviceAreasListAdapter;
    ImageButton backBtn;
    /**
     * While this is non-null, the next autocomplete result updates this area instead of adding a
     * new one. It is cleared after a successful update, when the picker is cancelled and when Add
     * is tapped.
     */
    ServiceAreaVo editserviceAreaVo;

    @Override
    public void onResume() {
        super.onResume();
        Utility.checkInstance(this);
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_areas);
        // The Places client must be initialized before an Autocomplete intent is built in the Add
        // or edit handlers.
        Places.initialize(getApplicationContext(), getString(R.string.google_api_key));
        recyclerView = findViewById(R.id.serviceAreaRecyclerView);
        addButton = findViewById(R.id.add);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mMapView = findViewById(R.id.mapView);
        // The saved state is passed on so the map view can restore itself, and getMapAsync later
        // delivers the map to onMapReady.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(this);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the edit target makes the coming pick add a new area rather than update
                // the last one edited.
                editserviceAreaVo = null;
                try {
                    // LAT_LNG and ADDRESS are the fields onActivityResult reads; the search is
                    // limited to US places.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.OVERLAY, fields)
                            .setCountry("US")
                            .build(ServiceAreasActivity.this);

                    // Any exception while building or starting the intent is swallowed, so the tap
                    // then has no visible effect.
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (Exception e) {

                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL
        ));

        // An empty list and adapter are set at once so the RecyclerView has an adapter before the
        // server reply arrives.
        serviceAreaVos = new ArrayList<>();
        serviceAreasListAdapter = new ServiceAreasListAdapter(serviceAreaVos, this,this);
        recyclerView.setAdapter(serviceAreasListAdapter);
        // Offline, nothing is fetched and only a snackbar is shown, so the list stays empty.
        if (Utility.checkInternetConenction(this)) {
            getServiceAreas();
        } else
            Snackbar.make(addButton, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
        // onMapReady applies the same starting camera once the map arrives.
        if (googleMap != null) {
            setupMap(37.09024, -95.712891, 6);
        }
    }

    private void getServiceAreas() {
        Dialog dialog = Utility.loadingDialog(this);
        ApiInterface apiService =
                ApiClient.getClient(ServiceAreasActivity.this).create(ApiInterface.class);
        // StaticInfo.user must already hold the signed-in user, since its id selects whose areas
        // are listed.
        Call<ResponseWrapper<ServiceAreaVo>> getServiceAreas = apiService.listServiceAreas(StaticInfo.user.getId());
        getServiceAreas.enqueue(new Callback<ResponseWrapper<ServiceAreaVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<ServiceAreaVo>> call, Response<ResponseWrapper<ServiceAreaVo>> response) {
                // The loading dialog is dismissed first in both callbacks.
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    // An unsuccessful response, an empty body or a null list leaves the current
                    // list as it is, without any message.
                    if (response.body() != null && response.body().getList() != null) {
                        try {

                            // The reference itself is replaced, so later appends, duplicate checks
                            // and removals work on the server's list object.
                            serviceAreaVos = response.body().getList();
                            serviceAreasListAdapter = new ServiceAreasListAdapter(serviceAreaVos, ServiceAreasActivity.this,ServiceAreasActivity.this);
                            recyclerView.setAdapter(serviceAreasListAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<ServiceAreaVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the autocomplete request is handled here.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // requireNonNull throws if the place has no coordinates. The address is built and
                // sent before the camera moves to the place at zoom 15.
                getAddressFromLocation(Objects.requireNonNull(place.getLatLng()).latitude, place.getLatLng().longitude, place.getAddress());
                if (googleMap != null) {
                    setupMap(place.getLatLng().latitude, place.getLatLng().longitude, 15);
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // The error status is read but not shown, and editserviceAreaVo stays as it was.
                Autocomplete.getStatusFromIntent(data);
            } else if (resultCode == RESULT_CANCELED) {
                editserviceAreaVo = null;
            }
        }
    }

    /**
     * Animates the camera to the point and adds a marker there; earlier markers are not removed,
     * so each call adds another pin.
     */
    private void setupMap(double lat, double lon, int zoomfactor) {
        CameraPosition googlePlex = new CameraPosition.Builder()
                .target(new LatLng(lat, lon))
                .zoom(zoomfactor)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(googlePlex));
        // Returning true consumes marker taps, so the map's default reaction of centring on the
        // marker and opening its info window does not happen.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        try {
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_pin_icon))
                    .title("My Broadcast Location"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reverse-geocodes the picked point and turns the first usable candidate into a ServiceAreaVo,
     * then updates or saves it. displayAddress is the place's own address text and is stored as
     * given. Both branches end the loop with break, so a later candidate is looked at only when
     * handling an earlier one throws; fields already set from that earlier one then serve as
     * fallbacks.
     */
    private void getAddressFromLocation(final double latitude, final double longitude, CharSequence displayAddress) {
        Geocoder geocoder = new Geocoder(getApplicationContext());
        String strLine1 = null;
        String strLine2 = null;
        String strCity = null;
        String strState = null;
        String strPostalCode = null;
        try {
            // Asks for at most 5 candidates; an exception here reaches the outer catch and shows
            // the address error toast.
            ArrayList<Address> addresses = (ArrayList<Address>) geocoder.getFromLocation(latitude, longitude, 5);
            if (addresses != null && addresses.size() != 0) {
                for (Address address : addresses) {
                    try {
                        if (address.getSubThoroughfare() != null)
                            strLine1 = address.getThoroughfare() != null ? address.getSubThoroughfare() + " " + address.getThoroughfare() : address.getSubThoroughfare();
                        else if (address.getThoroughfare() != null)
                            strLine1 = address.getSubThoroughfare() != null ? address.getSubThoroughfare() + " " + address.getThoroughfare() : address.getThoroughfare();

                        // Blank or null parts keep the previous value instead of overwriting it
                        // with nothing.
                        strLine2 = address.getSubLocality() != null && address.getSubLocality().trim().length() != 0 ? address.getSubLocality() : strLine2;
                        strCity = address.getLocality() != null && address.getLocality().trim().length() != 0 ? address.getLocality() : strCity;
                        strState = address.getAdminArea() != null && address.getAdminArea().trim().length() != 0 ? address.getAdminArea() : strState;
                        if (strState != null) {
                            // replace the full state name with its abbreviation
                            try {
                                // Utility.state_code is parsed as JSON with a stateList of name
                                // and abbreviation entries; the first exact, case-sensitive name
                                // match replaces strState, and with no match the full name stays.
                                JSONObject state_object = new JSONObject(Utility.state_code);
                                JSONArray jsonArray = state_object.getJSONArray("stateList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject.getString("name").equals(strState)) {
                                        strState = jsonObject.getString("abbreviation");
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        strPostalCode = address.getPostalCode() != null && address.getPostalCode().trim().length() != 0 ? address.getPostalCode() : strPostalCode;
                        AddressVo addressVo = new AddressVo();
                        addressVo.setLine1(strLine1);
                        addressVo.setLine2(strLine2);
                        addressVo.setCity(strCity);
                        addressVo.setState(strState);
                        addressVo.setZipCode(strPostalCode);
                        // String.valueOf turns a null place address into the text "null".
                        addressVo.setDisplayAddress(String.valueOf(displayAddress));
                        LocationVo locationVo = new LocationVo();
                        // Coordinates are stored as text, taken from the picked place rather than
                        // from the geocoder result.
                        locationVo.setLng(String.valueOf(longitude));
                        locationVo.setLat(String.valueOf(latitude));
                        // An edit builds a fresh ServiceAreaVo carrying only the new address, the
                        // current user and the edited area's id, so other fields of the old area
                        // are not sent. The local list is not touched; it changes only when the
                        // update succeeds and the list is reloaded.
                        if (editserviceAreaVo != null) {
                            ServiceAreaVo serviceAreaVo = new ServiceAreaVo();
                            addressVo.setLocation(locationVo);
                            serviceAreaVo.setAddress(addressVo);
                            UserVo userVo = new UserVo();
                            userVo.setId(StaticInfo.user.getId());
                            serviceAreaVo.setUser(userVo);
                            serviceAreaVo.setId(editserviceAreaVo.getId());
                            updateServiceArea(serviceAreaVo);
                            break;
                        }else {
                            ServiceAreaVo serviceAreaVo = new ServiceAreaVo();
                            addressVo.setLocation(locationVo);
                            serviceAreaVo.setAddress(addressVo);
                            UserVo userVo = new UserVo();
                            userVo.setId(StaticInfo.user.getId());
                            serviceAreaVo.setUser(userVo);
                            // True means no existing area has the same city (exact equals). Stored
                            // areas with no address or city are skipped.
                            boolean isOnList = true;
                            if (serviceAreaVos != null && !serviceAreaVos.isEmpty()) {
                                for (ServiceAreaVo vo : serviceAreaVos) {
                                    // For example "Atlanta" and "atlanta" do not match, and a new
                                    // area whose geocoded city is null never matches.
                                    if (vo.getAddress() != null && vo.getAddress().getCity() != null && vo.getAddress().getCity().equals(serviceAreaVo.getAddress().getCity())) {
                                        isOnList = false;
                                    }
                                }
                            }
                            // The new area is shown before the server answers, and saveServiceArea
                            // removes it again on failure. A duplicate city is dropped without any
                            // message.
                            if (isOnList) {
                                serviceAreaVos.add(serviceAreaVo);
                                serviceAreasListAdapter = new ServiceAreasListAdapter(serviceAreaVos, this,this);
                                recyclerView.setAdapter(serviceAreasListAdapter);
                                saveServiceArea(serviceAreaVo);
                            }
                            break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else
                Toast.makeText(this, R.string.unable_to_fetch_address_please_try_different_address, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unable_to_fetch_address_please_try_different_address, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the replacement area; only a successful response with data clears the edit target and
     * reloads the list, and every other outcome shows a generic error toast.
     */
    private void updateServiceArea(ServiceAreaVo serviceAreaVo) {
        Dialog dialog= Utility.loadingDialog(this);
        ApiInterface apiService =
                ApiClient.getClient(ServiceAreasActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<ServiceAreaVo>> updateCall = apiService.updateServiceArea(serviceAreaVo);
        updateCall.enqueue(new Callback<ResponseWrapper<ServiceAreaVo>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<ServiceAreaVo>> call, Response<ResponseWrapper<ServiceAreaVo>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                // Also cleared when the picker is cancelled and when Add is
                                // tapped, so a failed update does not turn the next Add into one.
                                editserviceAreaVo=null;
                                // The reload replaces the list with the server's copy, which is
                                // how the edited row changes on screen.
                                getServiceAreas();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else
                            Toast.makeText(ServiceAreasActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(ServiceAreasActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ServiceAreasActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseWrapper<ServiceAreaVo>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                Toast.makeText(ServiceAreasActivity.this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Sends a newly added area. A success with a non-null id reloads the list, which swaps the
     * locally added entry for the server's copy; every other outcome takes the local entry back
     * out through discardUnsavedArea.
     */
    private void saveServiceArea(ServiceAreaVo serviceAreaVo) {
        Dialog dialog = Utility.loadingDialog(this);
        ApiInterface apiService =
                ApiClient.getClient(ServiceAreasActivity.this).create(ApiInterface.class);
        Call<ResponseWrapper<Long>> saveCall = apiService.saveServiceArea(serviceAreaVo);
        saveCall.enqueue(new Callback<ResponseWrapper<Long>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Long>> call, Response<ResponseWrapper<Long>> response) {
                Utility.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            try {
                                Long id = response.body().getData();
                                // If the connection is gone by now, the local entry stays in the
                                // list without the server's copy until a later reload.
                                if (Utility.checkInternetConenction(ServiceAreasActivity.this)) {
                                    getServiceAreas();
                                } else
                                    Snackbar.make(addButton, Utility.NO_INTERNET, Snackbar.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else
                            discardUnsavedArea(serviceAreaVo);
                    } else
                        discardUnsavedArea(serviceAreaVo);
                } else
                    discardUnsavedArea(serviceAreaVo);
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Long>> call, Throwable t) {
                Utility.dismissProgressDialog(dialog);
                Log.e("Error", t.toString());
                discardUnsavedArea(serviceAreaVo);
            }
        });

    }

    /**
     * Removes the area appended in getAddressFromLocation through List.remove, which matches by
     * ServiceAreaVo.equals, then rebuilds the adapter and shows the generic error toast.
     */
    private void discardUnsavedArea(ServiceAreaVo serviceAreaVo) {
        serviceAreaVos.remove(serviceAreaVo);
        serviceAreasListAdapter = new ServiceAreasListAdapter(serviceAreaVos, this, this);
        recyclerView.setAdapter(serviceAreasListAdapter);
        Toast.makeText(this, Utility.SOMETHING_WENT_WRONG, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the map for setupMap and shows the starting camera at zoom 6 with a marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setupMap(37.09024, -95.712891, 6);
    }

    /**
     * Opens the same US-only picker as Add; the pick then replaces serviceAreaVo through
     * updateServiceArea rather than adding a new area.
     */
    @Override
    public void onEditClick(ServiceAreaVo serviceAreaVo) {
        // Set before the picker opens; a cancelled picker clears it (onActivityResult).
        editserviceAreaVo=serviceAreaVo;
        try {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields)
                    .setCountry("US")
                    .build(ServiceAreasActivity.this);

            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
