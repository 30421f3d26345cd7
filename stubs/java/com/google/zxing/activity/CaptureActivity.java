// Stands for the zxing scanner screen com.google.zxing.activity.CaptureActivity, a plain stand-in with no camera: it
// decodes the QR code in the picture it is handed (the intent's data uri, or the file named by the "image_path"
// extra) with zxing core, and returns RESULT_OK with the text in the "qrcode_result" extra, or RESULT_CANCELED when
// there is no picture or no code in it.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class CaptureActivity extends Activity {
    public static final String EXTRA_IMAGE_PATH = "image_path";
    public static final String EXTRA_RESULT = "qrcode_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = null;
        try {
            Bitmap bitmap = null;
            Uri data = getIntent().getData();
            String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
            if (data != null) {
                try (InputStream is = getContentResolver().openInputStream(data)) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
            } else if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
            }
            if (bitmap != null) text = decode(bitmap);
        } catch (Exception e) {
            text = null;
        }
        if (text != null) setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        else setResult(RESULT_CANCELED);
        finish();
    }

    static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            return r.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
