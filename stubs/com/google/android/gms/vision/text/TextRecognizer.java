// Stand-in for the Mobile Vision text recognizer (com.google.android.gms.vision.text.TextRecognizer):
// it hands each photo to Debian's tesseract program (package tesseract-ocr) as a PNG and makes each
// non-empty line of its output a TextBlock. It is operational only where tesseract is on the PATH.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class TextRecognizer {
    private final Context context;
    private File tesseract;

    private TextRecognizer(Context context) {
        this.context = context;
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            File file = new File(dir, "tesseract");
            if (file.canExecute()) {
                tesseract = file;
                break;
            }
        }
    }

    public boolean isOperational() {
        return tesseract != null;
    }

    /**
     * Unlike the library, which reads text on the device itself, this writes a PNG, runs tesseract
     * as a separate process and waits for it to exit; any failure, including a null tesseract, is
     * printed and yields the blocks read so far.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        try {
            File png = File.createTempFile("ocr", ".png", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(png);
            frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Process process = new ProcessBuilder(tesseract.getPath(), png.getPath(), "stdout")
                    .redirectError(new File("/dev/null")).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    blocks.append(blocks.size(), new TextBlock(line.trim()));
                }
            }
            process.waitFor();
            png.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blocks;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}
