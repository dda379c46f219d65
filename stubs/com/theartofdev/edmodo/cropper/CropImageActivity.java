/*
 * The cropper stand-in's activity (see CropImage): decodes the picked image, writes it to a JPEG
 * file in the cache and returns that file's Uri; an unreadable image cancels.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.SOURCE);
        setResult(RESULT_CANCELED);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                File cropped = File.createTempFile("cropped", ".jpg", getCacheDir());
                try (FileOutputStream out = new FileOutputStream(cropped)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(RESULT_OK, new Intent().putExtra(CropImage.RESULT, Uri.fromFile(cropped)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
