package CTOS;

import android.binder.aidl.IPrinterAPI;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CtPrint {
    //////////////////////////////////////////////////////////////////////////////
    // Class Data
    private static final String SERVICE_NAME = "android.binder.printer";
    private static final String TAG = "CtPrint SDK";
    private static final String _VERSION = "0.0.8";
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    private static Lock lock = new ReentrantLock();
    private int Temperature = 0;
    /**
     * Barcode formats accepted by encodeToBitmap.
     */
    public static final BarcodeFormat QR_CODE = BarcodeFormat.QR_CODE;
    public static final BarcodeFormat CODE_39 = BarcodeFormat.CODE_39;
    public static final BarcodeFormat CODE_93 = BarcodeFormat.CODE_93;
    public static final BarcodeFormat CODE_128 = BarcodeFormat.CODE_128;

    public static final BarcodeFormat EAN_8 = BarcodeFormat.EAN_8;
    public static final BarcodeFormat EAN_13 = BarcodeFormat.EAN_13;


    Paint paint;
    Canvas page;
    Bitmap content;
    private IPrinterAPI mService;
    private int width;
    private int height;
    private int ptr_buffer;
    private byte[] ptrdata;

    //////////////////////////////////////////////////////////////////////////////
    // Class Methods
    public CtPrint() {
        initialize();
        Log.d(TAG, "version : " + _VERSION);
    }

  

    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    public Bitmap encodeToBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) {
        Bitmap img = null;

        try {
            img = encodeAsBitmap(contents, format, desiredWidth, desiredHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return img;
    }

    private void initialize() {
        while (getAPIService() != 0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public int getTemperature() {
        return Temperature;
    }

    //initPage
    private void initPage(int width, int height) {
        lock.lock();
        this.width = width % 32 != 0 ? ((width / 32) + 1) * 32 : width;
        this.height = height % 8 != 0 ? ((height / 8) + 1) * 8 : height;
        ptr_buffer = this.width * this.height / 8;
        ptrdata = new byte[ptr_buffer];
        content = Bitmap.createBitmap(this.width,this.height, Bitmap.Config.RGB_565);
        content.eraseColor(Color.WHITE);
        page = new Canvas(content);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        lock.unlock();
    }

    //initPage
    public void initPage(int height) {
        initPage(384, height);
    }
    //drawText
    public void drawText(int x, int y, String text, int size, int strokeWidth, int color, boolean bold, float skewX, boolean underLine, boolean strikeThru, String family) {
        lock.lock();
        Typeface typeface = Typeface.create(family, Typeface.NORMAL);
        paint.setTypeface(typeface);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(underLine);
        paint.setStrikeThruText(strikeThru);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setStrokeWidth(strokeWidth);
        page.drawText(text, x, y, paint);
        lock.unlock();
    }

    public void drawText(int x, int y, String text, int size, int strokeWidth, int color, boolean bold, float skewX, boolean underLine, boolean strikeThru, Typeface typeface) {
        lock.lock();
        paint.setTypeface(typeface);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(underLine);
        paint.setStrikeThruText(strikeThru);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setStrokeWidth(strokeWidth);
        page.drawText(text, x, y, paint);
        lock.unlock();
    }

    public void drawText(int x, int y,String text,int scalerWidth,int size,int strokeWidth,int color,boolean bold,float skewX,boolean underLine,boolean strikeThru,Typeface typeface) {
        lock.lock();
        float fontSize = (float) size;
        paint.setTypeface(typeface);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(skewX);
        paint.setUnderlineText(underLine);
        paint.setStrikeThruText(strikeThru);
        paint.setColor(color);
        float scalerX = (float) scalerWidth / fontSize;
        paint.setTextScaleX(scalerX);
        paint.setTextSize(fontSize);
        paint.setStrokeWidth(strokeWidth);
        page.drawText(text, x, y, paint);
        lock.unlock();
    }

    
    public void drawText(int x, int y, String text, int size, int strokeWidth, boolean bold, float skewX, boolean underLine, boolean strikeThru, String family) {
        this.drawText(x, y, text, size, strokeWidth, Color.BLACK, bold, skewX, underLine, strikeThru, family);
    }

    public void drawText(int x, int y, String text, int size, int strokeWidth, boolean bold, float skewX, boolean underLine, boolean strikeThru) {
        this.drawText(x, y, text, size, strokeWidth, Color.BLACK, bold, skewX, underLine, strikeThru, "sans");
    }

    public void drawText(int x, int y, String text, int size, int strokeWidth,String family) {
        this.drawText(x, y, text, size, strokeWidth, Color.BLACK, false, 0, false, false, family);
    }

    public void drawText(int x, int y, String text, int size, int strokeWidth) {
        this.drawText(x, y, text, size, strokeWidth, Color.BLACK, false, 0, false, false, "sans");
    }

    public void drawText(int x, int y, String text, int size, boolean bold, float skewX, boolean underLine, boolean strikeThru, String family) {
        this.drawText(x, y, text, size, 1, Color.BLACK, bold, skewX, underLine, strikeThru, family);
    }

    public void drawText(int x, int y, String text, int size, boolean bold, float skewX, boolean underLine, boolean strikeThru) {
        this.drawText(x, y, text, size, 1, Color.BLACK, bold, skewX, underLine, strikeThru, "sans");
    }

       public void drawText(int x, int y, String text, int size,String family) {
        this.drawText(x, y, text, size, 1, Color.BLACK, false, 0, false, false, family);
    }

    public void drawText(int x, int y, String text, int size) {
        this.drawText(x, y, text, size, 1, Color.BLACK, false, 0, false, false, "sans");
    }

    
    public void drawImage(Bitmap image, int x, int y) {
        lock.lock();
        page.drawBitmap(image, x, y, paint);
        lock.unlock();
    }

    //drawImage
    public void drawImage(Bitmap image, Rect start, Rect dst) {
        lock.lock();
        page.drawBitmap(image, start, dst, paint);
        lock.unlock();
    }

    //getMonoArray
    // Packs the page into bytes of 8 vertical pixels; dark pixels set their bit.
    private void getMonoArray() {
        int buf_ofs = 0;
        for (int j = 0; j < height; j += 8) {
            for (int i = 0; i < width; i++) {
                for (int k = 0; k < 8; k++) {
                    if (content.getPixel(i, j + k) < BLACK || content.getPixel(i, j + k) < 0xff888888) {
                        ptrdata[buf_ofs] |= 1<< k;
                    }
                }
                if (buf_ofs == ptr_buffer) {
                    return;
                }
                buf_ofs++;
            }
        }
    }

    public void printPage() {
        lock.lock();
        getMonoArray();
        try {
            mService.printLineEx(ptrdata);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        lock.unlock();
    }

   
    private void writeWord(FileOutputStream stream, int value) throws IOException {
        byte[] br = {};
        stream.write(br);
    }

    private void writeLong(FileOutputStream stream, long value) throws IOException {
        byte[] br = {};
        stream.write(br);
    }

    private void writeDword(FileOutputStream stream, long value) throws IOException {
       byte[] br = {};
        stream.write(br);
    }

    public void savePNG(String imagePath) {
        try {
            content.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(imagePath)));
        } catch (Exception e) {

        }
    }

    public void saveJPEG(String imagePath) {
        try {
            content.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(imagePath)));
        } catch (Exception e) {

        }
    }

    public void saveBmp(String imagePath) {
        if (content == null) {
            return;
        }
        int nBmpWidth = content.getWidth();
        int nBmpHeight = content.getHeight();
        int w = nBmpWidth * 3;
        int bufferSize = (w + nBmpWidth % 4) * nBmpHeight;

        try {
            File file = new File(imagePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(imagePath);
            writeWord(fos, 0x4D42);
            writeDword(fos, 14 + 40 + bufferSize);
            writeWord(fos, 0);
            writeWord(fos, 0);
            writeDword(fos, 54);
            writeDword(fos, 40);
            writeLong(fos, nBmpWidth);
            writeLong(fos, nBmpHeight);
            writeWord(fos, 1);
            writeWord(fos, 24);
            writeDword(fos, 0);
            writeDword(fos, 0);
            writeLong(fos, 0);
            writeLong(fos, 0);
            writeDword(fos, 0);
            writeDword(fos, 0);

            byte[] image = new byte[bufferSize];
            int y = 0;
            int row = nBmpHeight - 1;
            w = nBmpWidth * 3 + (nBmpWidth % 4);
            while (y < nBmpHeight) {
                int x = 0;
                int i = 0;
                while (x < nBmpWidth) {
                    int color = content.getPixel(x, y);
                    // white pixels are kept, everything else becomes black
                    if (Color.blue(color) >= 255 && Color.green(color) >= 255
                            && Color.red(color) >= 255) {
                        image[row * w + i] = (byte) Color.blue(color);
                        image[row * w + i + 1] = (byte) Color.green(color);
                        image[row * w + i + 2] = (byte) Color.red(color);
                    } else {
                        image[row * w + i] = 0;
                        image[row * w + i + 1] = 0;
                        image[row * w + i + 2] = 0;
                    }
                    x++;
                    i = i + 3;
                }
                y++;
                row = row - 1;
            }
            fos.write(image);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int lineEx(byte[] buffer) {
        int result = 0;
        lock.lock();
        try {
            result = mService.printLineEx(buffer);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        lock.unlock();
        return result;
    }

   
    public int roll(int length) {
        int result = 0;
        lock.lock();
        try {
            result = mService.printRoll(length);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        lock.unlock();
        return result;
    }

    public int printGetTemperature() {
        int[] temperature = new int[1];
        this.Temperature = 0;
        int result = 0;
        try {
            result = mService.printGetTemperature(temperature);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        this.Temperature = temperature[0];
        return result;
    }

    
    public int status() {
        int result = 0;
        try {
            result = mService.printStatus();
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        return result;
    }

    public void setWorkTime(int time, int timeout) {
        try {
            this.mService.printSetWorkTime(time, timeout);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
    }

    
    public void setHeatLevel(int level) {

        try {
            mService.printSetHeatLevel(level);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
    }

  
    public int setOverheatThreshold(int threshold) {
        int result = 0;
        try {
            result = mService.printSetOverheatThreshold(threshold);
        } catch (RemoteException e) {
            Log.d(TAG, e.toString());
        }
        return result;
    }

    private int getAPIService() {
        Log.d(TAG, "getPrinterAPIService");
        boolean end = false;
        IBinder tkmssrv_service = null;
        try {
            Class<?> sm = Class.forName("android.os.ServiceManager");
            Method method = sm.getMethod("getService", new Class[]{String.class});
            tkmssrv_service = (IBinder) method.invoke(new Object(), new Object[]{SERVICE_NAME});
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }

        if (tkmssrv_service != null) {
            mService = IPrinterAPI.Stub.asInterface(tkmssrv_service);
            end = true;
            Log.d(TAG, "Find Printer binder");
        } else {
            Log.d(TAG, "Service is null.");
        }
        return end ? 0 : -1;
    }
}
