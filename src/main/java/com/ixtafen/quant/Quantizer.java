/*
 * Turns a source bitmap into a new ARGB_8888 bitmap and leaves the source unwritten. quantize
 * reads the pixels, forces them opaque and counts each distinct colour. medianCut builds the
 * palette from those counts, and nearest maps each distinct colour to a palette entry once, after
 * which that map is applied to every pixel.
 */
package com.ixtafen.quant;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reduces a picture to at most maxColors colours by median cut: the picture's colours are split
 * into boxes along their widest channel at the pixel-weighted median, each box becomes its average
 * colour, and every pixel takes the nearest of those. No dithering; the same picture always gives
 * the same result. A picture with no more colours than allowed keeps its own.
 */
public class Quantizer {

    public static Bitmap quantize(Context context, Bitmap source, QuantizeConfig config) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<Integer, Integer> counts = new HashMap<>();
        for (int i = 0; i < pixels.length; i++) {
            // Forcing alpha to FF makes colours that differ only in transparency count as one
            // colour and makes the result fully opaque.
            pixels[i] |= 0xFF000000;
            Integer n = counts.get(pixels[i]);
            counts.put(pixels[i], n == null ? 1 : n + 1);
        }
        // With no more distinct colours than maxColors, the pixels go out unchanged apart from
        // their alpha.
        if (counts.size() > config.maxColors) {
            int[] palette = medianCut(counts, Math.max(1, config.maxColors));
            // Mapping each distinct colour once keeps the nearest search at distinct colours times
            // palette size, rather than pixels times palette size.
            Map<Integer, Integer> mapping = new HashMap<>();
            for (int color : counts.keySet()) {
                mapping.put(color, nearest(color, palette));
            }
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = mapping.get(pixels[i]);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int[] medianCut(Map<Integer, Integer> counts, int maxColors) {
        int[][] colors = new int[counts.size()][];
        int k = 0;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            int c = e.getKey();
            // Each entry holds red, green, blue and, at index 3, the number of pixels of that
            // colour, which weights the split and the average.
            colors[k++] = new int[]{(c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, e.getValue()};
        }
        // a fixed order, so the result does not depend on the map's iteration order
        Arrays.sort(colors, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return a[0] != b[0] ? a[0] - b[0] : a[1] != b[1] ? a[1] - b[1] : a[2] - b[2];
            }
        });
        List<int[][]> boxes = new ArrayList<>();
        boxes.add(colors);
        while (boxes.size() < maxColors) {
            // bestRange starts at 0 and the test is a strict greater-than. A box is therefore
            // chosen only if some channel spreads above zero, and a tie keeps the earlier box and
            // channel. For example, one box spreading 40 on red and another spreading 90 on blue
            // gives the blue channel of the second box.
            int best = -1, bestRange = 0, bestChannel = 0;
            for (int b = 0; b < boxes.size(); b++) {
                int[][] box = boxes.get(b);
                if (box.length < 2) {
                    continue;
                }
                for (int ch = 0; ch < 3; ch++) {
                    int min = 255, max = 0;
                    for (int[] c : box) {
                        min = Math.min(min, c[ch]);
                        max = Math.max(max, c[ch]);
                    }
                    if (max - min > bestRange) {
                        bestRange = max - min;
                        best = b;
                        bestChannel = ch;
                    }
                }
            }
            // The colours are distinct, so any box of two or more has some spread; best stays -1
            // only when every box holds a single colour.
            if (best < 0) {
                break;
            }
            final int channel = bestChannel;
            int[][] box = boxes.remove(best);
            // Arrays.sort on objects is stable, so colours equal on this channel keep the order of
            // the earlier sort and the split stays deterministic.
            Arrays.sort(box, new Comparator<int[]>() {
                @Override
                public int compare(int[] a, int[] b) {
                    return a[channel] - b[channel];
                }
            });
            long total = 0;
            for (int[] c : box) {
                total += c[3];
            }
            long running = 0;
            // The split comes right after the first colour at which the running weight reaches
            // half the total, and never later than the last index, so both halves are non-empty.
            // Weights 1,1,8 give running totals 1 then 2, both short of half of 10, so split is 2,
            // giving [1,1] and [8]. Weights 8,1,1 reach 8 at once, so split is 1, giving [8] and
            // [1,1].
            int split = 1;
            for (int i = 0; i < box.length - 1; i++) {
                running += box[i][3];
                split = i + 1;
                if (running * 2 >= total) {
                    break;
                }
            }
            // The halves go to the end of the list, which decides their place in later tie-breaks
            // and in the palette's order.
            boxes.add(Arrays.copyOfRange(box, 0, split));
            boxes.add(Arrays.copyOfRange(box, split, box.length));
        }
        int[] palette = new int[boxes.size()];
        for (int b = 0; b < boxes.size(); b++) {
            long r = 0, g = 0, bl = 0, n = 0;
            for (int[] c : boxes.get(b)) {
                r += (long) c[0] * c[3];
                g += (long) c[1] * c[3];
                bl += (long) c[2] * c[3];
                n += c[3];
            }
            // Each channel is the pixel-weighted average, rounded half up by adding n/2 before the
            // integer division. For example, red 10 and red 11 with one pixel each give (21 + 1) /
            // 2 = 11.
            palette[b] = 0xFF000000 | (int) ((r + n / 2) / n) << 16 | (int) ((g + n / 2) / n) << 8 | (int) ((bl + n / 2) / n);
        }
        return palette;
    }

    private static int nearest(int color, int[] palette) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        int best = palette[0];
        // The distance is squared Euclidean in RGB, at most 3 × 255² = 195075, so it fits an int.
        // Because the test is strict, the first palette entry wins a tie.
        int bestDistance = Integer.MAX_VALUE;
        for (int p : palette) {
            int dr = r - ((p >> 16) & 0xFF), dg = g - ((p >> 8) & 0xFF), db = b - (p & 0xFF);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        return best;
    }
}
