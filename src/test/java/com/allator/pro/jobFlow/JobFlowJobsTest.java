package com.allator.pro.jobFlow;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.allator.pro.Accounts;
import com.allator.pro.Device;
import com.allator.pro.MainActivity;
import com.allator.pro.R;
import com.allator.pro.customer.AddNewCustomerActivity;
import com.allator.pro.pictures.AddJobPicturesActivity;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.zfdang.multiple_images_selector_pro.ImagesSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingService.class)
public class JobFlowJobsTest {

    @Test
    public void explore() throws IOException {
        Device device = Device.fresh();
        GeocodingService.add("Main St", "1", "Atlanta", "Georgia", "30303", 33.7490, -84.3880);
        photo("sink.jpg", 150000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = device.signIn(Accounts.ownerWithCompany().subscribe(8));
        device.click(R.id.lead);
        device.waitFor(NewLeadActivity.class);
        device.settle();
        System.out.println("T1: " + device.texts());
        device.click(R.id.serviceView);
        device.waitFor(JobServiceSelectionActivity.class);
        device.waitFor(() -> device.find("Plumbing"), "services");
        device.tap("Plumbing");
        device.click(R.id.done);
        device.waitFor(NewLeadActivity.class);
        device.click(R.id.customerView);
        device.waitFor(AddNewCustomerActivity.class);
        device.type(R.id.firstname, "Sam");
        device.type(R.id.lastname, "Ortiz");
        device.type(R.id.email, "sam@example.com");
        device.type(R.id.mobile, "4045550123");
        device.click(R.id.address);
        device.waitFor(AutocompleteActivity.class);
        firstEdit(device.current().getWindow().getDecorView()).setText("1 Main St");
        device.tap("OK");
        device.waitFor(AddNewCustomerActivity.class);
        System.out.println("T2: " + device.texts());
        device.click(R.id.save);
        device.waitFor(NewLeadActivity.class);
        device.settle();
        System.out.println("T3: " + device.texts());
        device.click(R.id.accessKeyView);
        pick("Contact Home Owner");
        device.click(R.id.preferredTimeView);
        pick("By Date");
        DatePickerDialog date = (DatePickerDialog) device.dialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
        TimePickerDialog time = (TimePickerDialog) device.dialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.step();
        device.click(R.id.photosView);
        device.waitFor(AddJobPicturesActivity.class);
        device.click(R.id.addPhotos);
        device.waitFor(ImagesSelectorActivity.class);
        System.out.println("T4: " + device.texts());
        device.tap("sink.jpg");
        device.tap("Done");
        device.waitFor(AddJobPicturesActivity.class);
        device.click(R.id.actionButton);
        device.waitFor(NewLeadActivity.class);
        device.type(R.id.popupComment, "Kitchen sink leaks under the cabinet");
        device.type(R.id.make, "Moen");
        device.type(R.id.model, "7594");
        device.type(R.id.serialNo, "SN-1");
        System.out.println("T5: " + device.texts());
        device.click(R.id.done);
        device.waitFor(() -> device.find("Manage Job"), "job added");
        System.out.println("T6: " + device.texts());
        System.out.println("JOBS: " + Device.backend().list("jobs"));
        System.out.println("DOCS: " + Device.backend().list("documents"));
        device.tap("Manage Job");
        device.waitFor(JobDetailActivity.class);
        device.settle();
        System.out.println("T7: " + device.texts());
    }

    private static File photo(String name, int size) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] bytes = new byte[size];
        new java.util.Random(size).nextBytes(bytes);
        bytes[0] = (byte) 0xFF;
        bytes[1] = (byte) 0xD8;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static void pick(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                popup.dismiss();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
