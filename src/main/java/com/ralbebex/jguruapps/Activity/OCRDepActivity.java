package com.ralbebex.jguruapps.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.ralbebex.jguruapps.R;

/**
 * Camera search: takes a photo, reads its text with the text recognizer and hands the text to
 * DictionaryActivity as ACTION_SEND. A cancelled photo or one without text closes it with a toast.
 */
public class OCRDepActivity extends BaseActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            Toast.makeText(this, R.string.ocr_no_photo, Toast.LENGTH_SHORT).show();
        } else {
            String text = readText((Bitmap) data.getExtras().get("data"));
            if (text.isEmpty()) {
                Toast.makeText(this, R.string.ocr_no_text, Toast.LENGTH_SHORT).show();
            } else {
                // CLEAR_TOP with SINGLE_TOP hands the text to the dictionary below through onNewIntent.
                Intent intent = new Intent(this, DictionaryActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * The lines the recognizer finds, joined by spaces; empty when it finds none.
     */
    private String readText(Bitmap bitmap) {
        StringBuilder text = new StringBuilder();
        try {
            SparseArray<TextBlock> blocks = new TextRecognizer.Builder(this).build()
                    .detect(new Frame.Builder().setBitmap(bitmap).build());
            for (int i = 0; i < blocks.size(); i++) {
                text.append(' ').append(blocks.valueAt(i).getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString().trim();
    }
}
