// Stands for Luban (top.zibin:Luban, image compression; not served by Maven Central): with(ctx).load(file).setTargetDir(dir).get() only.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private final List<File> files = new ArrayList<>();
    private String targetDir;

    private Luban() { }

    public static Luban with(Context context) { return new Luban(); }

    public Luban load(File file) { files.add(file); return this; }

    public Luban setTargetDir(String dir) { targetDir = dir; return this; }

    /** Each image decoded at half size or less (longest side at most 1280) and saved as JPEG quality 60 in the target dir. */
    public List<File> get() throws IOException {
        List<File> out = new ArrayList<>();
        for (File f : files) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            int longest = Math.max(o.outWidth, o.outHeight), sample = 1;
            while (longest / sample > 1280) sample *= 2;
            o.inJustDecodeBounds = false;
            o.inSampleSize = sample;
            Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            if (bmp == null) throw new IOException("not an image: " + f);
            File dst = new File(targetDir != null ? targetDir : f.getParent(), System.currentTimeMillis() + "_" + out.size() + ".jpg");
            try (FileOutputStream fo = new FileOutputStream(dst)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, fo);
            }
            out.add(dst);
        }
        return out;
    }
}
