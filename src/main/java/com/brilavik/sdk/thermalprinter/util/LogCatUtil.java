/*
 * Formats log entries as "tag(thread id)#name:" plus a Start or End marker and an optional
 * bracketed message, then appends them to a rotating file. Every public logging call funnels into
 * output. output drops entries whose level value is below the configured threshold, stamps the
 * time and writes through handleLog. Nothing is written until setupLogFile sets the file. When
 * that file reaches the size limit, numbered files .0 to .3 shift up one index and writing
 * restarts at .0.
 */
package com.brilavik.sdk.thermalprinter.util;

import com.brilavik.sdk.thermalprinter.printerenum.LogLevel;
import com.brilavik.sdk.thermalprinter.printerenum.LogSizeMax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class LogCatUtil {

    public static final  boolean LOGCAT_OUTPUT = false;
    /**
     * Each public logging method checks this flag; with false the calls do nothing.
     */
    public static final  boolean DEBUG_OUTPUT = true;

    /**
     * Kind selects the suffix after the name: START appends Start, END appends End, and MSG or any
     * other value appends nothing.
     */
    public static final int METHOD_KIND_START = 0;
    public static final int METHOD_KIND_END = 1;
    public static final int METHOD_KIND_MSG = 2;

    private static final String LOG_TAG = "Thermalprinter";

    private static final String LOG_METHOD_START_MSG = "Start";
    private static final String LOG_METHOD_END_MSG   = "End";

    /**
     * handleLog writes only while this is true; nothing shown changes it.
     */
    private static boolean writeToFile = true;

    /**
     * Stays null until setupLogFile runs, and handleLog returns without writing while it is null;
     * rotateLogFile resets it to the .0 file.
     */
    private static File mLogFile;
    private static LogLevel currentLevel = LogLevel.LOG_LEVEL_NONE;
    private static LogSizeMax maxSize = LogSizeMax.LOG_SIZE_MAX_50MB;
    private final static String logFileName = "PrinterManager.log";
    /**
     * Rotation shifts suffixes .0 to .3 up by one, so the highest suffix used is .4.
     */
    private static final int FILE_NUMBERS = 5;

    /**
     * エラーログの出力（メッセージ無し）
     * @param tag  タグ名
     * @param name 処理名
     * @param kind START/END
     */
    public static void error(String tag, String name, int kind) {
        if (DEBUG_OUTPUT) {
            output(LogLevel.LOG_LEVEL_ERROR, tag, name, kind, null);
        }
    }

    /**
     * エラーログの出力（メッセージ指定）
     * @param tag  タグ名
     * @param name 処理名
     * @param kind START/END
     * @param msg  エラーメッセージ
     */
    public static void error(String tag, String name, int kind, String msg) {
        if (DEBUG_OUTPUT) {
            output(LogLevel.LOG_LEVEL_ERROR, tag, name, kind, null);
        }
    }

    /**
     * 情報ログの出力（メッセージ無し）
     * @param tag  タグ名
     * @param name 処理名
     * @param kind START/END
     */
    public static void info(String tag, String name, int kind) {
        if (DEBUG_OUTPUT) {
            output(LogLevel.LOG_LEVEL_INFO, tag, name, kind, null);
        }
    }

    /**
     * 情報ログの出力（メッセージ指定）
     * @param tag  タグ名
     * @param name 処理名
     * @param kind START/END
     * @param message 情報メッセージ
     */
    public static void info(String tag, String name, int kind, String message) {
        if (DEBUG_OUTPUT) {
            output(LogLevel.LOG_LEVEL_INFO, tag, name, kind, null);
        }
    }

    /**
     * デバッグログの出力（メッセージ無し）
     * @param tag  タグ名
     * @param name 処理名
     * @param kind START/END
     */
    public static void debug(String tag, String name, int kind) {
        if (DEBUG_OUTPUT) {
            output(LogLevel.LOG_LEVEL_DEBUG, tag, name, kind, null);
        }
    }

    /**
     * デバッグログの出力（メッセージ指定）
     * @param tag  タグ名
     * @param name 処理名
     * @param kind START/END
     * @param message 情報
     */
    public static void debug(String tag, String name, int kind, String message) {
        if (DEBUG_OUTPUT) {
            // The message is passed on, and output appends it in square brackets.
            output(LogLevel.LOG_LEVEL_DEBUG, tag, name, kind, message);
        }
    }

    /**
     * ログメッセージの出力
     * @param level ログレベル
     * @param tag  タグ名
     * @param name 処理名
     * @param kind START/END
     * @param msg  任意のメッセージ
     */
    private static void output(LogLevel level, String tag, String name, int kind, String msg) {

        // ログレベルより低い場合は何もしない
        if (level.getValue() < currentLevel.getValue()) {
            // Entries whose level value is below the one set by setupLogLevel are discarded before
            // any formatting work.
            return;
        }

        // ログメッセージを「タグ(スレッドID)#処理名:」の形式に編集
        StringBuffer sb = new StringBuffer(128);
        // Example: tag Printer on thread 12, name open, kind START and message ok give
        // Printer(12)#open:Start[ok].
        sb.append(tag);
        sb.append("(");
        sb.append(Thread.currentThread().getId());
        sb.append(")");
        sb.append("#");
        sb.append(name);
        sb.append(":");

        switch(kind) {
            case METHOD_KIND_START:
                sb.append(LOG_METHOD_START_MSG);
                break;
            case METHOD_KIND_END:
                sb.append(LOG_METHOD_END_MSG);
                break;
            default:
                break;
        }

        if (msg != null) {
            sb.append("[");
            sb.append(msg);
            sb.append("]");
        }

        // The built text is formatted with empty system ID and type fields, then appended to the
        // log file.
        if(currentLevel.getValue() <= level.getValue()) {

            // System ID (未使用のため空文字)
            String systemID = "";
            // ログ形式 (未使用のため空文字)
            String apType = "";
            // ファイル出力用形式へ編集
            String logStr = generateInfoWithFormat(level.getValue(),
                                                   systemID,
                                                   apType,
                                                   sb.toString());
            // ファイル出力処理
            handleLog(logStr);
        }
    }

    /**
     * ログ出力ファイルのセットアップ
     * @param filePath ログファイル保存場所のフルパス
     */
    public static void setupLogFile(String filePath) {
        // キャッシュディレクトリなどの書き込み可能な場所を指定する
        mLogFile = new File(filePath, logFileName + ".0");
    }

    /**
     * ログ出力用ファイルを取得
     * @return ログ出力用ファイルオブジェクト
     */
    public static File getLogFile() {
        return mLogFile;
    }

    /**
     * ログレベルの設定
     * @param level FWで定義したログレベル
     */
    public static synchronized void setupLogLevel(LogLevel level) {
        currentLevel = level;
    }

    /**
     * ログサイズの設定
     * @param size ログファイルの最大サイズ
     */
    public static synchronized void setupLogFileSize(LogSizeMax size) {
        // Read by handleLog before each append; a file at or above this many bytes (per getValue)
        // is rotated first.
        maxSize = size;
    }

    /**
     * 指定された形式に編集する
     * @param logLevel  FWで定義したログレベル
     * @param systemID
     * @param apType
     * @param logMsg  その他メッセージ群
     * @return 連携して出力されるログエントリ
     */
    private static String generateInfoWithFormat(int logLevel,
                                          String systemID,
                                          String apType,
                                          String logMsg) {
        // 現在時間をミリ秒単位で取得して文字列に変換
        long currentTime = System.currentTimeMillis();
        // A new formatter is made on each call, using the default time zone and locale.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .format(new Date(currentTime));

        // ログの出力文字列編集処理
        Queue<String> logQueue = new LinkedList<String>();

        // Field order is timestamp, type, level value, system ID, message, so with the empty ID
        // and type an entry reads timestamp, two tabs, level, two tabs, message.
        logQueue.add(timeStamp);
        logQueue.add(apType);
        logQueue.add(String.valueOf(logLevel));
        logQueue.add(systemID);
        logQueue.add(logMsg);

        StringBuilder sb = new StringBuilder();

        for (String log : logQueue) {
            sb.append(log);
            sb.append("\t");
        }

        //最後のタブを改行コードに
        sb.replace(sb.length() - 1, sb.length(), "\n");

        return sb.toString();
    }

    /**
     * ログ文字列をファイルに追記する
     * @param logStr ログの文字列
     */
    private static synchronized void handleLog(String logStr) {
        // Synchronized on the class so rotation and appends from different threads do not
        // interleave.
        if (null == mLogFile) {
            return;
        }
        if (writeToFile) {
            try {
                // Size is checked before the append, so a file can exceed the limit by the one
                // entry written after the check.
                if (mLogFile.length() >= maxSize.getValue()) {
                    rotateLogFile();
                }
                // Opens in append mode for every entry and closes the file afterwards; an
                // IOException is swallowed and that entry is not written.
                FileOutputStream out = new FileOutputStream(mLogFile, true);
                out.write(logStr.getBytes());
                out.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * ログファイルサイズが設定以上になった場合にローテーションさせる
     * (ファイル数は定数で固定)
     * @return 成功時:true 失敗時:false
     */
    private static boolean rotateLogFile() {
        // 基本的には成功フラグ
        boolean result = true;

        // ファイルを取り回すために最低限のデータを拾う
        String targetDirPath = mLogFile.getParent();

        // Counts down from 3 to 0 so .3 moves to .4 before .2 moves to .3, and so on; counting up
        // would rename a file onto one not yet moved.
        for (int i = (FILE_NUMBERS - 2); i >= 0; i--) {
            File file = new File(targetDirPath,
                                 logFileName + "." + i);

            //　定数の数に満たない場合は該当インデックスのファイルが無いことがある
            if (file.exists()) {
                // インデックスを一段階上げた名前に変更する
                File newFile = new File(targetDirPath,
                                        logFileName + "." + (i + 1));
                // A failed rename only clears the result flag; the loop still tries the remaining
                // indexes.
                if (!file.renameTo(newFile)) {
                    // 失敗フラグを立てる
                    result = false;
                }
            }
        }
        // ログファイル名のRotationを行う
        mLogFile = new File(mLogFile.getParent(),
                            logFileName + "." + 0);
        // mLogFile points at the .0 name again, and once .0 has been renamed to .1 the next append
        // creates it anew.
        return result;
    }
}
