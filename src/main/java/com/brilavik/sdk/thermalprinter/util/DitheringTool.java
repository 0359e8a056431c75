/*
 * Turns a packed-integer pixel array into a 1-bit-per-pixel raster with Floyd-Steinberg error
 * diffusion, setting bits for dark pixels. The constructor fixes width, height and bytes per row,
 * and pixels must hold at least width * height values. dither first reduces each pixel to a 0–255
 * brightness, then walks rows left to right. It thresholds each value and pushes the rounding
 * error onto neighbours not yet visited.
 */
package com.brilavik.sdk.thermalprinter.util;

import java.util.Arrays;

public class DitheringTool {

    /**
     * ログのタグ名
     */
    private static final String TAG = DitheringTool.class.getSimpleName();

    private int[] pixels;

    private final int width;
    private final int bitWidth;
    private final int height;

    /**
     * Number of pixels packed into each output byte.
     */
    private final int PIXELS_BITS = 8;


    /**
     * コンストラクタ<br>
     * ビットマップデータの作成元となる画像データのピクセル配列を受け取る
     *
     * @param width
     * @param height
     * @param pixels
     */
    public DitheringTool(int width, int height, int[] pixels) {

        this.width = width;
        // Rounds up to whole bytes: width 10 gives (10 + 7) / 8 = 2 bytes per row, with the last
        // six bits unused.
        bitWidth = (width + 8 - 1) / PIXELS_BITS;
        this.height = height;
        this.pixels = pixels;
    }

    /**
     * ジタリングデータ生成<br>
     *
     * @return ビットマップデータの配列
     * @throws java.lang.OutOfMemoryError
     * @throws RuntimeException
     */
    public byte[] dither() throws OutOfMemoryError, RuntimeException {

        int[] bridgePixels = new int[pixels.length];
        // ピクセルデータから輝度のみの情報に抽出
        generateBrightnessPixelsToByteArray(bridgePixels);

        // Row 0 holds error carried into the current row and row 1 holds error for the next row;
        // the extra slot lets x + 1 be written at the last column.
        int[][] thresh = new int[2][width + 1];
        Arrays.fill(thresh[0], 0);
        Arrays.fill(thresh[1], 0);

        // ピクセルデータ画像の幅、高さからビットマップ画像のサイズを決定
        byte[] data = new byte[bitWidth * height];
        Arrays.fill(data, (byte) 0x00);

        // 誤差拡散 (Floyd-Steinberg)
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pos = (y * bitWidth) + (x / PIXELS_BITS);
                int val = bridgePixels[(y * width) + x] + thresh[0][x];
                // True when val is below 127.5, so darker values set the bit (most significant bit
                // first within each byte) and keep val as the error. Lighter values clear the bit
                // and leave val - 255, e.g. 200 leaves -55.
                if (Math.abs(val) < Math.abs(val - 255)) {
                    data[pos] |= (0x80 >> (x % 8));
                } else {
                    data[pos] &= ~(0x80 >> (x % 8));
                    val -= 255;
                }
                // Spreads 7/16, 3/16, 5/16 and 1/16 of the error to the right, lower-left, lower
                // and lower-right neighbours; the arithmetic shift rounds down, so (-55 * 7) >> 4
                // gives -25.
                thresh[0][x + 1] += (val * 7) >> 4;
                if (x > 0) {
                    thresh[1][x - 1] += (val * 3) >> 4;
                }
                thresh[1][x + 0] += (val * 5) >> 4;
                thresh[1][x + 1] += (val * 1) >> 4;
            }
            // The next row's accumulated errors become the current row's, and the lower buffer is
            // cleared for reuse.
            thresh[0] = Arrays.copyOf(thresh[1], thresh[1].length);
            Arrays.fill(thresh[1], 0);
        }

        return data;
    }

    /**
     * ビットマップ生成用引数に対して、輝度の抽出処理
     *
     * @param bridgePixels
     */
    private void generateBrightnessPixelsToByteArray(int[] bridgePixels) {
        for (int i = 0; i < bridgePixels.length; i++) {
            int red = pixels[i] & 0x000000FF;
            int green = (pixels[i] >> 8) & 0x000000FF;
            int blue = (pixels[i] >> 16) & 0x000000FF;
            int argb = pixels[i];

            // The low byte is weighted 0.299, bits 8–15 0.587 and bits 16–23 0.114; the weights
            // sum to one, so equal channels of 128 give 128.
            int brightness = (int) Math.sqrt((0.299 * red * red
                    + 0.587 * green * green + 0.114 * blue * blue));

            bridgePixels[i] = brightness & 0xFF;

        }
    }

    /**
     * Rasterデータの1行あたりのバイト数を取得する
     *
     * @return Rasterデータの1行あたりのバイト数
     */
    public int getBitWidth() {
        return bitWidth;
    }

    /**
     * Rasterデータのpixel単位での幅を取得する
     *
     * @return Rasterデータのpixel単位での幅
     */
    public int getPixelWidth() {
        return this.width;
    }

    /**
     * Rasterデータのpixel単位での高さを取得する
     *
     * @return Rasterデータのpixel単位での高さ
     */
    public int getPixelHeight() {
        return this.height;
    }

    /**
     * Returns a new array with the same bytes as rasterBinaryData; width and height are split into
     * base-256 high and low parts, e.g. 600 into 2 and 88.
     */
    public static byte[] generatePrintImageCommand(byte[] rasterBinaryData,
                                                   int width, int hight) {
        int widthHigh = width / 256;
        int widthLow = width % 256;
        int hightHigh = hight / 256;
        int hightLow = hight % 256;

        byte[] source = rasterBinaryData;
        byte dest[] = new byte[source.length];
        System.arraycopy(source, 0, dest, 0, source.length);

        return dest;
    }
}
