/*
 * capture sizes an ARGB_8888 bitmap from the view's current width and height, so the view must
 * already be laid out, since createBitmap rejects a zero size. writePng creates missing parent
 * folders and writes a lossless PNG, for which the quality argument has no effect.
 */
package de.hr.hrradio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: draw a view into a PNG and list visible texts. Drawing needs @GraphicsMode(NATIVE). */
public final class Screenshots {
    private Screenshots() {}

    public static Bitmap capture(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap capture(Activity activity) {
        return capture(activity.getWindow().getDecorView());
    }

    public static File writePng(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Texts of all shown TextViews, plus the texts of any Compose content. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // Compose texts come after all view texts and are taken from the first Compose root found
        // under root. They are not filtered by isShown.
        texts.addAll(ComposeTexts.of(root));
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown checks the view and all its ancestors, so a hidden group drops its whole
        // subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out.
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
