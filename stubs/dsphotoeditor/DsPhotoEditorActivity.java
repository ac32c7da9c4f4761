// Stand-in for the DS Photo Editor screen (outside code that no registry serves), which
// Utility.gotoDsPhotoEditor opens for request code 200. It shows the image of the intent's data
// Uri; Done writes the picture it shows to a new image file in the app's cache folder and hands
// that file's Uri back as the result's data with RESULT_OK, as the callers read it, and back
// cancels. It has no editing tools. The UI is built in code: stubs have no resources.
package dsphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DsPhotoEditorActivity extends Activity {
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(this);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            picture = BitmapFactory.decodeStream(in);
            imageView.setImageBitmap(picture);
        } catch (IOException e) {
            // An image the device can't open (a web address) is not shown, and Done has nothing
            // to save: it cancels.
        }
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picture != null) {
                    try {
                        File edited = File.createTempFile("edited", ".jpg", getCacheDir());
                        try (OutputStream out = new FileOutputStream(edited)) {
                            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
                    } catch (IOException e) {
                        // Nothing was saved: the result stays RESULT_CANCELED.
                    }
                }
                finish();
            }
        });
        root.addView(doneButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }
}
