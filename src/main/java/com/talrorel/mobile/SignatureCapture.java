/*
 * Collects a finger-drawn signature in a custom view and, on Save, redraws it off screen into an
 * image returned to the caller. SignatureView gathers touch points into a single Path that the
 * activity also reaches. checkButtonClick either resets that path or paints it with the view's own
 * Paint onto a bitmap the size of the view. It then compresses the bitmap and finishes with
 * RESULT_OK. Any other button id does nothing.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * Lets the customer sign with a finger. Save returns the signature as extra "signatureData", the
 * Base64 of a PNG with black strokes on white; Back cancels.
 */
public class SignatureCapture extends Activity {
    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);
        signatureView = new SignatureView(this);
        ((LinearLayout) findViewById(R.id.linearLayout)).addView(signatureView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    public void checkButtonClick(View v) {
        if (v.getId() == R.id.clear) {
            // Resetting the path alone leaves the old strokes on screen; invalidate makes onDraw
            // repaint the empty view.
            signatureView.path.reset();
            signatureView.invalidate();
        } else if (v.getId() == R.id.getsign) {
            // Refuses to save until something has been drawn.
            if (signatureView.path.isEmpty()) {
                Toast.makeText(this, "Please sign first", Toast.LENGTH_SHORT).show();
                return;
            }
            // Sized to the view as laid out; the view's white background is not in the path, so
            // white is painted onto the bitmap first.
            Bitmap bitmap = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // Reusing the view's paint keeps stroke width and colour the same as on screen.
            canvas.drawPath(signatureView.path, signatureView.paint);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP keeps the Base64 text free of line breaks.
            setResult(RESULT_OK, new Intent().putExtra("signatureData",
                    Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
            finish();
        }
    }

    /** Draws the finger's strokes as one path. */
    private static class SignatureView extends View {
        /**
         * Reached by the activity, which resets it on Clear and draws it into the saved bitmap.
         */
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Three density-independent pixels, so strokes look equally thick on every screen; for
            // example, density 2.0 gives a 6-pixel stroke.
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN starts a new subpath at the finger, so separate strokes are not joined by a
            // line.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Historical points are the samples batched since the last MOVE; adding them keeps
                // fast strokes curved instead of straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(event.getX(), event.getY());
            }
            // Returning true claims the gesture, so the MOVE events after DOWN keep arriving.
            invalidate();
            return true;
        }
    }
}
