package ph.raltafen.raltaFen.Models.Services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.pelvalin.core.Services.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.PermissionResultInterface;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

/**
 * Static helpers shared by the screens: date and number formatting, image loading, form input
 * validation, hashing and encoding, keyboard, file and permission shortcuts, and delayed tasks.
 * Methods that need resources or storage use the context handed to initialize, which every base
 * activity calls when it is created and resumed.
 */
public class Utilities {

    /**
     * Every date string the server sends or a form stores is written with these patterns, in
     * English, whatever the device language.
     */
    private static final Locale DATE_LOCALE = Locale.US;

    private static final String CURRENCY_SYMBOL = "\u20B1";

    private static Context _context;

    private static Handler _handler;

    private Utilities() {
    }

    /**
     * Keeps the application context of the given one, so later calls do not hold on to an
     * activity.
     */
    public static void initialize(Context context) {
        if (context == null) return;

        Context applicationContext = context.getApplicationContext();
        _context = applicationContext != null ? applicationContext : context;
    }

    /* Dates */

    /**
     * Parses strictly with the given pattern. A null, empty or non-matching string gives null.
     */
    public static Date stringToDate(String date, String format) {
        if (date == null || date.isEmpty() || format == null) return null;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, DATE_LOCALE);
            dateFormat.setLenient(false);
            return dateFormat.parse(date);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A null date gives null.
     */
    public static String dateToString(Date date, String format) {
        if (date == null || format == null) return null;

        return new SimpleDateFormat(format, DATE_LOCALE).format(date);
    }

    /**
     * Reads a server date-time (MYSQL_DATE_FORMAT). A date-only string is accepted too.
     */
    public static String formatDate(String date, String format) {
        return formatDate(date, format, Constants.MYSQL_DATE_FORMAT);
    }

    /**
     * Rewrites date from inputFormat to format. When the string does not match inputFormat, the
     * MySQL date-time and date-only patterns are tried. A null date gives null, and a string no
     * pattern reads is returned unchanged.
     */
    public static String formatDate(String date, String format, String inputFormat) {
        if (date == null) return null;

        Date parsed = _parseServerDate(date, inputFormat);
        if (parsed == null) return date;

        return dateToString(parsed, format);
    }

    /**
     * Both ends are server dates, with or without a time. On one day the result is the day then,
     * on a second line, the time span. Across days each line holds one end. Date-only ends show
     * no times. Missing ends give an empty string.
     */
    public static String getDateRange(String start, String end) {
        Date startDate = _parseServerDate(start, Constants.MYSQL_DATE_FORMAT);
        Date endDate = _parseServerDate(end, Constants.MYSQL_DATE_FORMAT);

        if (startDate == null && endDate == null) return "";
        if (startDate == null) startDate = endDate;
        if (endDate == null) endDate = startDate;

        boolean hasTime = _hasTime(start) || _hasTime(end);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startDate);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endDate);

        boolean sameDay = startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)
                && startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR);

        if (sameDay) {
            String day = dateToString(startDate, Constants.DAY_WEEK_DATE_FORMAT);
            if (!hasTime) return day;

            return day + "\n" + dateToString(startDate, Constants.SHORT_TIME_FORMAT)
                    + " - " + dateToString(endDate, Constants.SHORT_TIME_FORMAT);
        }

        if (!hasTime) {
            return dateToString(startDate, Constants.DAY_WEEK_DATE_FORMAT) + " -\n"
                    + dateToString(endDate, Constants.DAY_WEEK_DATE_FORMAT);
        }

        return dateToString(startDate, Constants.DAY_WEEK_DATE_FORMAT) + " "
                + dateToString(startDate, Constants.SHORT_TIME_FORMAT) + " -\n"
                + dateToString(endDate, Constants.DAY_WEEK_DATE_FORMAT) + " "
                + dateToString(endDate, Constants.SHORT_TIME_FORMAT);
    }

    /**
     * Length of the span from start to end, e.g. "1 hr 30 mins" or "2 days 3 hrs". A missing end
     * or an end before start gives an empty string.
     */
    public static String getDifference(Date start, Date end) {
        if (start == null || end == null) return "";

        long diff = end.getTime() - start.getTime();
        if (diff < 0) return "";

        long minutes = diff / DateUtils.MINUTE_IN_MILLIS;
        long days = minutes / (60 * 24);
        long hours = (minutes / 60) % 24;
        minutes = minutes % 60;

        StringBuilder builder = new StringBuilder();
        if (days > 0) _appendUnit(builder, days, "day", "days");
        if (hours > 0) _appendUnit(builder, hours, "hr", "hrs");
        if (minutes > 0 || builder.length() == 0) _appendUnit(builder, minutes, "min", "mins");

        return builder.toString();
    }

    /**
     * Elapsed time since a server date-time, such as "5 minutes ago". Under a minute reads "Just
     * now", and from a week on the date itself is shown. An unreadable date gives an empty string.
     */
    public static String timeAgo(Context context, String date) {
        Date parsed = _parseServerDate(date, Constants.MYSQL_DATE_FORMAT);
        if (parsed == null) return "";

        long time = parsed.getTime();
        long now = System.currentTimeMillis();
        long span = Math.abs(now - time);

        if (span < DateUtils.MINUTE_IN_MILLIS) return "Just now";

        if (span < DateUtils.WEEK_IN_MILLIS || context == null) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }

        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Relative wording for a date in the given format, past or future: "3 days ago", "in 2 hours".
     * An unreadable date gives an empty string.
     */
    public static String timeAgo(String date, String format) {
        Date parsed = _parseServerDate(date, format);
        if (parsed == null) return "";

        return DateUtils.getRelativeTimeSpanString(parsed.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /* Numbers */

    /**
     * Peso amount with grouping and two decimals, e.g. 1800 gives "₱1,800.00".
     */
    public static String formatCurrency(double amount) {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String value = format.format(Math.abs(amount));

        return (amount < 0 ? "-" : "") + CURRENCY_SYMBOL + value;
    }

    public static String formatShortNumber(double value) {
        return formatShortNumber(value, null);
    }

    /**
     * Grouped number without trailing zeros: 2.0 gives "2", 1500 gives "1,500" and 3.75 gives
     * "3.75". decimals caps the fraction digits and defaults to 2 when null.
     */
    public static String formatShortNumber(double value, Integer decimals) {
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(decimals != null ? Math.max(decimals, 0) : 2);

        return format.format(value);
    }

    /**
     * Byte count in the largest fitting unit, e.g. 1536 gives "1.5 KB".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0 B";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int group = (int) (Math.log10(size) / Math.log10(1024));
        group = Math.min(group, units.length - 1);

        DecimalFormat format = new DecimalFormat("#,##0.#", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * Zero-based index as letters: 0 is "A", 25 is "Z", 26 is "AA".
     */
    public static String toAlphabetic(int index) {
        if (index < 0) return "";

        StringBuilder builder = new StringBuilder();
        int value = index;
        while (value >= 0) {
            builder.insert(0, (char) ('A' + (value % 26)));
            value = (value / 26) - 1;
        }

        return builder.toString();
    }

    /**
     * Density-independent pixels to whole screen pixels, rounded.
     */
    public static int dpToPixel(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                _getResources().getDisplayMetrics()));
    }

    /**
     * The first characters of both names, "Ana" and "Cruz" give "AC"; null when a name is missing
     * or empty.
     */
    public static String initials(String givenName, String lastName) {
        if (givenName == null || lastName == null || givenName.isEmpty() || lastName.isEmpty()) return null;
        return givenName.charAt(0) + "" + lastName.charAt(0);
    }

    /**
     * A step sent as a number or as its text, or null when there is none.
     */
    public static Integer parseStep(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            return Integer.parseInt((String) value);
        }
        return null;
    }

    /* Text */

    /**
     * Replaces every occurrence of each tag in text by its value. A null value removes the tag.
     */
    public static String substitute(String text, Map<String, String> tags) {
        if (text == null || tags == null) return text;

        String result = text;
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            if (tag.getKey() == null || tag.getKey().isEmpty()) continue;
            result = result.replace(tag.getKey(), tag.getValue() != null ? tag.getValue() : "");
        }

        return result;
    }

    /**
     * Sets the line height to the text size, so icon glyphs sit centred without the font's extra
     * leading.
     */
    public static void setLineHeight(TextView textView) {
        if (textView == null) return;

        textView.setIncludeFontPadding(false);
        TextViewCompat.setLineHeight(textView, Math.max(Math.round(textView.getTextSize()), 1));
    }

    /**
     * JSON object {KEY_KEY: key, KEY_VALUE: value}, as select inputs store their choice. The value
     * is written as text, so a number such as a membership type reads back as a string. A null
     * key or value is left out.
     */
    public static String getJsonFromKeyValue(String key, Object value) {
        JSONObject object = new JSONObject();

        try {
            object.put(_getString(R.string.KEY_KEY, "key"), key);
            object.put(_getString(R.string.KEY_VALUE, "value"), value != null ? String.valueOf(value) : null);
        } catch (JSONException e) {
            Log.e(Constants.TAG, "" + e.getMessage());
        }

        return object.toString();
    }

    /**
     * Matches the list name exactly, e.g. "LawSchool". An unknown or null name gives null.
     */
    public static Constants.SelectList getSelectListBy(String type) {
        if (type == null) return null;

        for (Constants.SelectList selectList : Constants.SelectList.values()) {
            if (selectList.name().equals(type)) return selectList;
        }

        return null;
    }

    /* Encoding */

    /**
     * MD5 digest of the UTF-8 text as 32 lowercase hex digits. Null gives null.
     */
    public static String md5(String text) {
        if (text == null) return null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));

            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }

            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    /**
     * Base64 of the UTF-8 text on one line, as the browser's btoa. Null gives null.
     */
    public static String btoa(String text) {
        if (text == null) return null;

        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Decodes Base64, standard or URL-safe, padded or not, to UTF-8 text. Null or text that is not
     * Base64 gives null.
     */
    public static String atob(String encoded) {
        if (encoded == null) return null;

        try {
            String value = encoded.trim();
            int flags = (value.indexOf('-') >= 0 || value.indexOf('_') >= 0) ? Base64.URL_SAFE : Base64.DEFAULT;
            return new String(Base64.decode(value, flags), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Log.e(Constants.TAG, "Invalid base64: " + e.getMessage());
            return null;
        }
    }

    /* Images */

    public static void loadImage(Context context, ImageView imageView, String url) {
        loadImage(context, imageView, url, UIManager.getImagePlaceholder(), null);
    }

    public static void loadImage(Context context, ImageView imageView, String url, RequestListener<Drawable> listener) {
        loadImage(context, imageView, url, UIManager.getImagePlaceholder(), listener);
    }

    /**
     * Loads url into imageView with Glide. placeholder shows while loading and when the load fails
     * or url is null. Nothing happens for a finishing or destroyed activity.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholder, RequestListener<Drawable> listener) {
        if (context == null || imageView == null) return;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) return;
        }

        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
                .listener(listener)
                .into(imageView);
    }

    /* Files */

    /**
     * New empty JPEG file in the app's pictures folder, named after the current time.
     */
    public static File createImageFile() throws IOException {
        if (_context == null) throw new IOException("Utilities.initialize has not been called.");

        File directory = _context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) directory = new File(_context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory.getPath());
        }

        String timestamp = dateToString(new Date(), Constants.FILE_DATE_FORMAT).replace(' ', '_');
        return File.createTempFile("JPEG_" + timestamp + "_", ".jpg", directory);
    }

    /**
     * Writes bitmap into file as a full-quality JPEG and returns the content URI the named file
     * provider gives for it.
     */
    public static Uri saveBitmap(Context context, File file, Bitmap bitmap, String authority) throws IOException {
        if (bitmap == null) throw new IOException("No image to save.");

        OutputStream outputStream = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                throw new IOException("Cannot write " + file.getPath());
            }
            outputStream.flush();
        } finally {
            outputStream.close();
        }

        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Blocking download of url into file, following redirects; run it off the main thread. Errors
     * are logged and leave whatever was written so far.
     */
    public static void downloadFile(String url, File file) {
        HttpURLConnection connection = null;

        try {
            URL current = new URL(url);
            int redirects = 0;

            while (true) {
                connection = (HttpURLConnection) current.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                connection.connect();

                int status = connection.getResponseCode();
                if ((status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_SEE_OTHER || status == 307 || status == 308)
                        && redirects < 5) {
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    if (location == null) throw new IOException("Redirect without location from " + current);
                    current = new URL(current, location);
                    redirects++;
                    continue;
                }

                if (status < 200 || status >= 300) {
                    throw new IOException("Download failed with HTTP " + status + " for " + current);
                }
                break;
            }

            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
                inputStream.close();
            }
        } catch (Exception e) {
            Log.e(Constants.TAG, "Download of " + url + " failed: " + e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * File system path behind a file or content URI. A content URI whose provider gives no path is
     * copied into the app cache and that copy's path is returned. Null when nothing can be read.
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {
        if (uri == null) return null;

        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && contentResolver != null) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && !cursor.isNull(index)) return cursor.getString(index);
                }
            } catch (Exception e) {
                Log.e(Constants.TAG, "" + e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
            }

            if (_context != null) return FileUtils.getPath(uri, _context);
        }

        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? null : uri.getPath();
    }

    /* Device */

    /**
     * Device description sent with sign-in, sign-out and device registration: uuid (the Android
     * ID), os, os_version, sdk, manufacturer, model and name.
     */
    @SuppressLint("HardwareIds")
    public static HashMap<String, String> getDeviceDetails() {
        HashMap<String, String> details = new HashMap<>();

        String uuid = null;
        if (_context != null) {
            uuid = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        details.put("uuid", uuid);
        details.put("os", "Android");
        details.put("os_version", Build.VERSION.RELEASE);
        details.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        details.put("manufacturer", Build.MANUFACTURER);
        details.put("model", Build.MODEL);
        details.put("name", getDeviceName());

        return details;
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G991B". The manufacturer is not repeated when the
     * model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";

        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return _capitalize(model);
        }

        return (_capitalize(manufacturer) + " " + model).trim();
    }

    /* Keyboard */

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;

        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        if (view == null) return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard and takes the focus off the field that had it, as when a drawer
     * opens over a form. Does nothing when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;

        View view = activity.getCurrentFocus();
        if (view == null) return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    /* Permissions */

    /**
     * Reports at once when permission is already granted, else asks the user and reports the
     * answer.
     */
    public static void checkPermission(Activity activity, String permission, PermissionResultInterface resultInterface) {
        PermissionManager.checkAndRequestPermission(activity, permission, resultInterface);
    }

    /* Timers */

    /**
     * Runs runnable on the main thread after delay milliseconds.
     */
    public static void setTimeout(Runnable runnable, long delay) {
        if (runnable == null) return;

        synchronized (Utilities.class) {
            if (_handler == null) _handler = new Handler(Looper.getMainLooper());
        }
        _handler.postDelayed(runnable, Math.max(delay, 0));
    }

    /**
     * Runs the action on the main thread once the given download has completed successfully, as
     * the download provider's completion broadcast reports it. With no DownloadManager it never
     * runs.
     */
    public static void whenDownloaded(Context context, DownloadManager downloadManager, long downloadId, Runnable action) {
        if (downloadManager == null) return;
        Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                appContext.unregisterReceiver(this);
                try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                    if (cursor != null && cursor.moveToFirst()
                            && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        action.run();
                    }
                }
            }
        };
        // The completion broadcast comes from the download provider, another app, so the
        // receiver is registered as exported.
        ContextCompat.registerReceiver(appContext, receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
    }

    /* Validation */

    /**
     * Validation rules written in a layout as "Rule" or "Rule:param" items, e.g. "Required" or
     * "Min:6". Rule names ignore case; unknown ones are skipped. A numeric param is read as a
     * number, and a rule without one gets true.
     */
    public static HashMap<Constants.Validation, Object> getValidationsFromStringArray(CharSequence[] validations) {
        HashMap<Constants.Validation, Object> rules = new HashMap<>();
        if (validations == null) return rules;

        for (CharSequence item : validations) {
            if (item == null) continue;

            String text = item.toString().trim();
            if (text.isEmpty()) continue;

            int separator = text.indexOf(':');
            String name = separator >= 0 ? text.substring(0, separator).trim() : text;
            String param = separator >= 0 ? text.substring(separator + 1).trim() : null;

            Constants.Validation rule = null;
            for (Constants.Validation validation : Constants.Validation.values()) {
                if (validation.name().equalsIgnoreCase(name)) {
                    rule = validation;
                    break;
                }
            }
            if (rule == null) continue;

            rules.put(rule, param == null ? Boolean.TRUE : _parseParam(param));
        }

        return rules;
    }

    /**
     * Checks value against the rules, keyed by Constants.Validation, and returns the message of
     * the first one that fails, or null when all pass. Required goes first; an empty value that
     * is not required passes. Min and Max count characters (items for a list), MinFloat and
     * MaxFloat compare the number, MinDate and MaxDate compare whole days, and EqualsTo takes a
     * map with "compare" and "compareName". A rule set to false is skipped. name is the field
     * name used in the message.
     */
    public static String validateInput(Map<?, ?> rules, Object value, String name) {
        if (rules == null || rules.isEmpty()) return null;

        String field = name == null || name.isEmpty() ? "field" : name;
        boolean empty = _isEmpty(value);

        Object required = _getRule(rules, Constants.Validation.Required);
        if (_isEnabled(required) && empty) {
            return "The " + field + " field is required.";
        }

        if (empty) return null;

        String text = value instanceof Date ? dateToString((Date) value, Constants.MYSQL_DATE_ONLY_FORMAT) : String.valueOf(value);

        for (Constants.Validation validation : Constants.Validation.values()) {
            if (validation == Constants.Validation.Required) continue;

            Object param = _getRule(rules, validation);
            if (!_isEnabled(param)) continue;

            switch (validation) {
                case Min: {
                    Double min = _toNumber(param);
                    if (min != null && _length(value, text) < min) {
                        return "The " + field + " must be at least " + formatShortNumber(min, 0)
                                + (value instanceof Collection ? " items." : " characters.");
                    }
                    break;
                }
                case Max: {
                    Double max = _toNumber(param);
                    if (max != null && _length(value, text) > max) {
                        return "The " + field + " may not be greater than " + formatShortNumber(max, 0)
                                + (value instanceof Collection ? " items." : " characters.");
                    }
                    break;
                }
                case isDate: {
                    if (_toDate(value) == null) {
                        return "The " + field + " is not a valid date.";
                    }
                    break;
                }
                case MinDate: {
                    Date date = _toDate(value);
                    Date min = _toDate(param);
                    if (date == null) return "The " + field + " is not a valid date.";
                    if (min != null && _startOfDay(date) < _startOfDay(min)) {
                        return "The " + field + " must be a date on or after "
                                + dateToString(min, Constants.SHORT_DATE_FORMAT) + ".";
                    }
                    break;
                }
                case MaxDate: {
                    Date date = _toDate(value);
                    Date max = _toDate(param);
                    if (date == null) return "The " + field + " is not a valid date.";
                    if (max != null && _startOfDay(date) > _startOfDay(max)) {
                        return "The " + field + " must be a date on or before "
                                + dateToString(max, Constants.SHORT_DATE_FORMAT) + ".";
                    }
                    break;
                }
                case MinFloat: {
                    Double number = _toNumber(value);
                    Double min = _toNumber(param);
                    if (number == null) return "The " + field + " must be a number.";
                    if (min != null && number < min) {
                        return "The " + field + " must be at least " + formatShortNumber(min) + ".";
                    }
                    break;
                }
                case MaxFloat: {
                    Double number = _toNumber(value);
                    Double max = _toNumber(param);
                    if (number == null) return "The " + field + " must be a number.";
                    if (max != null && number > max) {
                        return "The " + field + " may not be greater than " + formatShortNumber(max) + ".";
                    }
                    break;
                }
                case Email: {
                    if (!Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()) {
                        return "The " + field + " must be a valid email address.";
                    }
                    break;
                }
                case EqualsTo: {
                    Object compare = param;
                    String compareName = null;
                    if (param instanceof Map) {
                        compare = ((Map<?, ?>) param).get("compare");
                        Object nameValue = ((Map<?, ?>) param).get("compareName");
                        compareName = nameValue != null ? nameValue.toString() : null;
                    }
                    if (compare == null || !text.equals(String.valueOf(compare))) {
                        return compareName != null
                                ? "The " + field + " and " + compareName + " must match."
                                : "The " + field + " does not match.";
                    }
                    break;
                }
                case Url: {
                    if (!Patterns.WEB_URL.matcher(text.trim()).matches()) {
                        return "The " + field + " must be a valid URL.";
                    }
                    break;
                }
                default:
                    break;
            }
        }

        return null;
    }

    /* Private helpers */

    private static Object _getRule(Map<?, ?> rules, Constants.Validation validation) {
        if (rules.containsKey(validation)) return rules.get(validation);

        // Rules built from text keep the rule name as the key.
        for (Map.Entry<?, ?> entry : rules.entrySet()) {
            if (entry.getKey() instanceof String && validation.name().equalsIgnoreCase((String) entry.getKey())) {
                return entry.getValue();
            }
        }

        return null;
    }

    private static boolean _isEnabled(Object param) {
        if (param == null) return false;
        if (param instanceof Boolean) return (Boolean) param;

        return !"false".equalsIgnoreCase(param.toString());
    }

    private static boolean _isEmpty(Object value) {
        if (value == null) return true;
        if (value instanceof CharSequence) return value.toString().trim().isEmpty();
        if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
        if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
        if (value instanceof Object[]) return ((Object[]) value).length == 0;

        return false;
    }

    private static int _length(Object value, String text) {
        if (value instanceof Collection) return ((Collection<?>) value).size();
        if (value instanceof Object[]) return ((Object[]) value).length;

        return text.length();
    }

    private static Double _toNumber(Object value) {
        if (value == null) return null;
        if (value instanceof Number) return ((Number) value).doubleValue();

        try {
            return Double.parseDouble(value.toString().trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date _toDate(Object value) {
        if (value == null) return null;
        if (value instanceof Date) return (Date) value;
        if (value instanceof Calendar) return ((Calendar) value).getTime();
        if (value instanceof Long) return new Date((Long) value);

        String text = value.toString().trim();
        Date date = _parseServerDate(text, Constants.MYSQL_DATE_ONLY_FORMAT);
        if (date == null) date = stringToDate(text, Constants.SHORT_DATE_FORMAT);

        return date;
    }

    private static long _startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    private static Object _parseParam(String param) {
        if ("true".equalsIgnoreCase(param)) return Boolean.TRUE;
        if ("false".equalsIgnoreCase(param)) return Boolean.FALSE;

        try {
            return Integer.parseInt(param);
        } catch (NumberFormatException ignored) {
        }

        try {
            return Double.parseDouble(param);
        } catch (NumberFormatException ignored) {
        }

        return param;
    }

    /**
     * Tries format first, then the MySQL date-time and date-only patterns.
     */
    private static Date _parseServerDate(String date, String format) {
        if (date == null || date.trim().isEmpty()) return null;

        String text = date.trim();
        Date parsed = stringToDate(text, format);
        if (parsed == null && !Constants.MYSQL_DATE_FORMAT.equals(format)) {
            parsed = stringToDate(text, Constants.MYSQL_DATE_FORMAT);
        }
        if (parsed == null && !Constants.MYSQL_DATE_ONLY_FORMAT.equals(format)) {
            parsed = stringToDate(text, Constants.MYSQL_DATE_ONLY_FORMAT);
        }

        return parsed;
    }

    /**
     * True when a server date string carries a time part, i.e. is longer than "yyyy-MM-dd".
     */
    private static boolean _hasTime(String date) {
        return date != null && date.trim().length() > Constants.MYSQL_DATE_ONLY_FORMAT.length();
    }

    private static void _appendUnit(StringBuilder builder, long amount, String singular, String plural) {
        if (builder.length() > 0) builder.append(' ');
        builder.append(amount).append(' ').append(amount == 1 ? singular : plural);
    }

    private static String _capitalize(String text) {
        if (text == null || text.isEmpty()) return "";

        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private static String _getString(int resId, String fallback) {
        if (_context == null) return fallback;

        try {
            return _context.getString(resId);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static android.content.res.Resources _getResources() {
        return _context != null ? _context.getResources() : android.content.res.Resources.getSystem();
    }
}
