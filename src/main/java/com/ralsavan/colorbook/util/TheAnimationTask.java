package com.ralsavan.colorbook.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;

import java.util.ArrayDeque;

/**
 * Flood-fills the connected area of targetColor around the point with newColor, in place on the
 * given mutable bitmap, off the main thread, then shows the bitmap in the view. Tasks run one
 * after another on AsyncTask's serial executor, so fills of successive taps apply in order.
 */
public class TheAnimationTask extends AsyncTask<Void, Void, Bitmap> {

    private Bitmap bitmap;
    private Point point;
    private int targetColor, newColor;
    private TouchImageView imageView;

    public TheAnimationTask(Bitmap bitmap, Point point, int targetColor, int newColor, TouchImageView imageView) {
        this.bitmap = bitmap;
        this.point = point;
        this.targetColor = targetColor;
        this.newColor = newColor;
        this.imageView = imageView;
    }

    /**
     * The bitmap the fill is done on; it is the one passed in, so it is the filled picture once
     * the task has run.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // This check is needed: with equal colours, filled pixels would still match the target and
        // would be queued again without end.
        if (targetColor == newColor) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so a 1000x1000 picture needs 1,000,000 ints, which is 4 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Scanline fill: each queued pixel starts a run that is widened left and right, filled,
        // and the first pixel of every matching run above and below is queued.
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // The index is row-major: (3, 2) in a picture 10 wide is 23. A point outside the bitmap
        // gives an index outside pixels, and the task throws.
        queue.add(point.y * width + point.x);
        while (!queue.isEmpty()) {
            int index = queue.poll();
            // A pixel can be queued twice or be filled by another run before it is polled; this
            // skip covers both cases. Matching is exact, so edge pixels in a near colour are left
            // unfilled.
            if (pixels[index] != targetColor) {
                continue;
            }
            int y = index / width;
            int row = y * width;
            int left = index - row;
            int right = left;
            // These bounds keep the run inside its own row, from column 0 to width - 1.
            while (left > 0 && pixels[row + left - 1] == targetColor) {
                left--;
            }
            while (right < width - 1 && pixels[row + right + 1] == targetColor) {
                right++;
            }
            boolean above = false, below = false;
            for (int x = left; x <= right; x++) {
                pixels[row + x] = newColor;
                if (y > 0) {
                    boolean match = pixels[row - width + x] == targetColor;
                    // Only the first pixel of each matching stretch is queued. For a row above
                    // reading T T B T, x 0 and x 3 are queued.
                    if (match && !above) {
                        queue.add(row - width + x);
                    }
                    above = match;
                }
                if (y < height - 1) {
                    boolean match = pixels[row + width + x] == targetColor;
                    if (match && !below) {
                        queue.add(row + width + x);
                    }
                    below = match;
                }
            }
        }
        // The pixels are written back in one step, after the whole area has been filled.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // This runs on the main thread, so the view can be updated here.
        imageView.setImageBitmap(result);
    }
}
