/*
 * Static helpers used across the app: email checks, salted PBKDF2 password hashing and checking,
 * URL query building, date reformatting, image encoding and on-disk JPEG shrinking, network checks
 * with blocking dialogs, and a step-count store backed by HydroWalkDatabase. Most methods stand
 * alone and take any Context or Activity they need as an argument. The only shared state is
 * Constant.PreviousIndex, which randomMessageForWebview reads and writes, and the public
 * countDownTimer slot. Passwords must go through hashPassword before being kept, so that
 * passwordMatches can split them back into salt and hash. Several date and stream helpers print
 * failures and return null or an empty string instead of throwing.
 */
package com.daltatix.VFitCi.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.daltatix.VFitCi.fragments.hbapp.db.HydroWalkDatabase;
import com.daltatix.VFitCi.fragments.hbapp.model.HydraStepModel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.NameValuePair;

public class Utils {

    /**
     * The local part takes 1 to 256 letters, digits or + . _ % -, then @, then a domain label that
     * starts with a letter or digit and runs up to 65 characters, then one or more dot-separated
     * labels of up to 26 characters; a domain with no dot part fails.
     */
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+");

    public static boolean isValidEmail(String email) {
        // matches() requires the whole string to fit the pattern, so any extra text around an
        // otherwise valid address makes it fail.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }


    /**
     * The password as it is kept on the device: a salted PBKDF2 hash, "pbkdf2$salt$hash" in Base64.
     */
    public static String hashPassword(String password) {
        // A fresh 16-byte salt on every call means the same password hashed twice gives two
        // different stored strings, so only passwordMatches can compare them.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // Standard Base64 has no '$', so the two separators stay unambiguous when passwordMatches
        // splits the value.
        return "pbkdf2$" + Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + pbkdf2(password, salt);
    }

    /**
     * Whether the password is the one kept by hashPassword. A value kept before passwords were
     * hashed is compared as it is, until the next login or change keeps a hash.
     */
    public static boolean passwordMatches(String password, String kept) {
        String[] parts = kept.split("\\$");
        // A value counts as hashed only if it starts with pbkdf2$ and splits on '$' into exactly
        // prefix, salt and hash; anything else goes to the direct comparison.
        if (!kept.startsWith("pbkdf2$") || parts.length != 3) {
            return password.equals(kept);
        }
        // This re-derives with the stored salt and the same parameters as pbkdf2, then compares
        // the Base64 text, so changing the iterations or key length in pbkdf2 would make every
        // earlier hash fail to match.
        return pbkdf2(password, Base64.decode(parts[1], Base64.NO_WRAP)).equals(parts[2]);
    }

    private static String pbkdf2(String password, byte[] salt) {
        try {
            // 10000 iterations of HMAC-SHA1 give a 256-bit (32-byte) key, which encodes to 44
            // Base64 characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key spec is rethrown unchecked, so callers never
            // get a hash string when derivation fails.
            throw new IllegalStateException(e);
        }
    }

    public static String encodeTobase64(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        immagex.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into long output, unlike the NO_WRAP encoding used
        // for passwords.
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }

    /**
     * Joins pairs as name=value with '&' between them, each side URL-encoded in UTF-8 so spaces
     * become '+'. Pairs (email, "a b") and (isNew, "1") give email=a+b&isNew=1, and an empty list
     * gives an empty string.
     */
    public static String getQuery(List<NameValuePair> params) {
        try {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (NameValuePair pair : params) {
                // The flag skips the separator before the first pair only, so there is never a
                // leading or trailing '&'.
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder
                        .encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder
                        .encode(pair.getValue(), "UTF-8"));
            }
            return result.toString();
        } catch (UnsupportedEncodingException e) {
            // sneakyThrow itself throws the original exception; the throw keyword here only tells
            // the compiler that this path ends.
            throw Utils.<RuntimeException>sneakyThrow(e);
        }
    }


    public static void showDialogAddSync(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so a back press or an outside touch won't close it; only OK dismisses
        // it.
        builder.setCancelable(false);
        builder.setTitle("No Internet");
        builder.setMessage("You are currently offline and your results are unavailable. Your data will be submitted to our server when you are online again.");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    public static void firebaseAnalysis(Context context, String event) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // The cast needs an Activity; any other Context fails here and, like any Analytics
            // error, is only printed. The event string serves as both the screen name and the
            // screen class.
            firebaseAnalytics.setCurrentScreen((Activity) context, event, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = null;
        NetworkInfo activeNetworkInfo = null;
        try {
            connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        // Any failure getting the service or the network info leaves activeNetworkInfo null, so
        // the method reports offline instead of throwing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String ChangeDateFormate(String date) {
        // Converts yyyy-MM-dd HH:mm:ss text to dd MMM yyyy, with month names in the device locale;
        // unparseable input prints the error and returns null.
        SimpleDateFormat oldsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat requiredsdf = new SimpleDateFormat("dd MMM yyyy");
        Date d = null;
        String olddate = null;
        try {
            d = oldsdf.parse(date);
            olddate = requiredsdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return olddate;
    }

    public static String ChangeDateFormate(String date, String oldFormate, String newFormate) {
        // Same conversion with caller-given patterns; the result is null when date doesn't fit
        // oldFormate.
        SimpleDateFormat oldsdf = new SimpleDateFormat(oldFormate);
        SimpleDateFormat requiredsdf = new SimpleDateFormat(newFormate);
        Date d = null;
        String olddate = null;
        try {
            d = oldsdf.parse(date);
            olddate = requiredsdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return olddate;
    }

    public static String readStream(InputStream is) {
        StringBuffer jsonText = new StringBuffer();

        BufferedReader br = null;

        try {
            String line;
            br = new BufferedReader(new InputStreamReader(is));
            // readLine strips line endings, so lines are joined with no separator; an IOException
            // mid-stream returns whatever was read so far.
            while ((line = br.readLine()) != null) {
                jsonText.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    // Closing the reader also closes the given stream, so callers can't read from
                    // it afterwards.
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonText.toString();
    }

    public static String getPath(Uri uri, Context context) {

        // Asks the content resolver for the file-path column of the URI and reads only the first
        // row; a null cursor gives null.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                null);
        if (cursor != null) {

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String absoluteFilePath = cursor.getString(column_index);
            return absoluteFilePath;
        }
        return null;
    }

    public static String formateDate(String fromDate) {
        String formatedDate = null;
        String suffix = "th ";
        // The day comes from the first two characters and the suffix from its last digit, then 11,
        // 12 and 13 are forced to th. A leading 22 gives 22nd, 12 gives 12th, and 03 gives 3rd.
        switch (Integer.parseInt(fromDate.substring(0, 2)) % 10) {
            case 1:
                suffix = "st ";
                break;
            case 2:
                suffix = "nd ";
                break;
            case 3:
                suffix = "rd ";
                break;
            default:
                suffix = "th ";
        }

        if (Integer.parseInt(fromDate.substring(0, 2)) == 11 ||
                Integer.parseInt(fromDate.substring(0, 2)) == 12 ||
                Integer.parseInt(fromDate.substring(0, 2)) == 13)
            suffix = "th ";
        // parseInt drops a leading zero, and substring(3) skips the two-digit day plus one
        // separator, so input must start with exactly that shape.
        formatedDate = "" + Integer.parseInt(fromDate.substring(0, 2)) +
                suffix + fromDate.substring(3, fromDate.length());
        return formatedDate;
    }

    public static String getCurrentDateInSpecificFormat(String inputdate, String inputformatepattern) {

        SimpleDateFormat df = new SimpleDateFormat(inputformatepattern);
        String formattedDate_time = "";
        Date formattedDate = null;
        try {
            formattedDate = df.parse(inputdate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input returns the empty string rather than null.
            return formattedDate_time;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(formattedDate);
        String firend_date_lastc = getDayNumberSuffix(c1.get(Calendar.DATE));
        // The suffix sits in single quotes so SimpleDateFormat prints it literally. Day 2 gives
        // the pattern MMMM d'nd' yyyy, which prints the full month name, 2nd and the year.
        df = new SimpleDateFormat("MMMM d'" + firend_date_lastc + "' yyyy");

        Date n = new Date(formattedDate.getTime());
        formattedDate_time = df.format(n.getTime());

        return formattedDate_time;
    }

    public static String getDayNumberSuffix(int day) {
        // 11 to 13 are checked first because their last digits would otherwise give st, nd and rd.
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Splits the list into consecutive sublists of at most L items in their original order, the
     * last one possibly shorter: 7 items with L = 3 give sizes 3, 3 and 1. An empty list gives an
     * empty result. GridItems is a type variable, not a class.
     */
    public static <GridItems> ArrayList<ArrayList<GridItems>> chunk(ArrayList<GridItems> list, final int L) {
        ArrayList<ArrayList<GridItems>> parts = new ArrayList<ArrayList<GridItems>>();
        Iterator<GridItems> iterator = list.iterator();
        while (iterator.hasNext()) {
            ArrayList<GridItems> part = new ArrayList<GridItems>();
            for (int i = 0; iterator.hasNext() && i < L; i++) {
                part.add(iterator.next());
            }
            parts.add(part);
        }
        return parts;
    }

    public static File compressFile(File f) {
        Bitmap lsImageFullSize = null;
        try {
            lsImageFullSize = BitmapFactory.decodeFile(f.getAbsolutePath());
            // Only images at least 1024 pixels in both width and height are downscaled. A file
            // BitmapFactory can't decode yields null here, and the resulting exception lands in
            // the generic catch, which returns null.
            if (lsImageFullSize.getWidth() >= 1024 && lsImageFullSize.getHeight() >= 1024) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Calculate inSampleSize
                while (lsImageFullSize.getWidth() >= 1024 && lsImageFullSize.getHeight() >= 1024) {
                    // Each pass decodes the file again with a larger inSampleSize and then halves
                    // that result, so the loop ends once either side drops below 1024.
                    options.inSampleSize += 1;
                    lsImageFullSize = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                    lsImageFullSize = Bitmap.createScaledBitmap(lsImageFullSize, (lsImageFullSize.getWidth() / 2), (lsImageFullSize.getHeight() / 2), false);
                }
            }
            int requiredSize = 200 * 1024;
            // Starting at 104 makes the first try 99. Quality then falls by 5 per pass (99, 94, 89
            // and so on) until the JPEG encoding is under 200 KB, which is 204800 bytes.
            int compressQuality = 104;
            int streamLength = requiredSize;
            while (streamLength >= requiredSize) {
                compressQuality -= 5;
                ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
                lsImageFullSize.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream);
                byte[] bmpPicByteArray = bmpStream.toByteArray();
                streamLength = bmpPicByteArray.length;
            }

            String filename = f.getAbsolutePath();
            try {
                // The original file is deleted and rewritten at the same path with the last
                // quality found. Write errors are ignored, and a File for that path is still
                // returned.
                f.delete();
                FileOutputStream os = new FileOutputStream(filename);
                lsImageFullSize.compress(Bitmap.CompressFormat.JPEG, compressQuality, os);
                os.flush();
                os.close();
            } catch (Exception e) {
            }
            return new File(filename);
        } catch (java.lang.OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String randomMessageForWebview(Context mContext) {
        String message = null;
        Random random = new Random();
        int index = random.nextInt(5);
        // A draw from 0 to 4 that equals the previous call's index moves up by one, so the same
        // message doesn't come twice in a row. A repeated 4 becomes 5 and reaches the default
        // case, text 1.
        if (Constant.PreviousIndex == index) {
            if (index == 5)
                index = 1;
            else index += 1;
        }
        // Kept in the shared Constant field so that the next call can avoid repeating it.
        Constant.PreviousIndex = index;
        Log.e("index ", "" + index);
        switch (index) {
            case 0:
                // Each message comes from preferences and is empty when that key was never saved.
                message = Pref.getValue(mContext, Constant.DASHBOARD_LOADING_TEXT1, "");
                break;
            case 1:
                message = Pref.getValue(mContext, Constant.DASHBOARD_LOADING_TEXT2, "");
                break;
            case 2:
                message = Pref.getValue(mContext, Constant.DASHBOARD_LOADING_TEXT3, "");
                break;
            case 3:
                message = Pref.getValue(mContext, Constant.DASHBOARD_LOADING_TEXT4, "");
                break;
            case 4:
                message = Pref.getValue(mContext, Constant.DASHBOARD_LOADING_TEXT5, "");
                break;

            default:
                message = Pref.getValue(mContext, Constant.DASHBOARD_LOADING_TEXT1, "");
                break;
        }
        return message;
    }



    public static CountDownTimer countDownTimer;

    public static void storePedometer(Context context, String pedometerSteps, String date, String time, String other_step, String challangeId) {
        HydroWalkDatabase hydroWalkDatabase = new HydroWalkDatabase(context);
        // The first reading for a date adds a row with the given count as both its steps and its
        // last steps; later readings for the same date update that row instead of adding another.
        if (!hydroWalkDatabase.getHyrdaDate().contains(date)) {

            HydraStepModel hydraStepModel = new HydraStepModel();
            hydraStepModel.setHydraSync_date(date);
            hydraStepModel.setHydraSync_Step(pedometerSteps);
            hydraStepModel.setHydraSync_Done(time);
            hydraStepModel.setHydraSync_OtherID(other_step);
            hydraStepModel.setHydraSync_ChaleengeID(challangeId);
            hydraStepModel.setHydraSync_LastStep(pedometerSteps);
            hydroWalkDatabase.addHydraStep(hydraStepModel);
        } else {
            Log.e("pedometerSteps ", "" + pedometerSteps);
            // Both counts must be integer text or parseInt throws. The stored steps become the new
            // reading minus the steps already kept for that date, so a kept 1200 and a reading of
            // 1500 store 300; last steps then take the pedometer count saved in preferences.
            int substractPedoStep = Integer.parseInt(pedometerSteps) - Integer.parseInt(hydroWalkDatabase.getHydraWalkSteps(date));
            hydroWalkDatabase.updateHydraSteps(date, "" + substractPedoStep);
            hydroWalkDatabase.updateLastSteps(date, Pref.getValue(context, Constant.PREF_PEDOMETER_STEPS, ""));
            Log.e("Lasttt ", hydroWalkDatabase.getHydraWalkSteps(date));
        }
    }


    public static void showNoInternetDialog(Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle("No Internet");
            builder.setMessage("You are not connected to an internet. Please review your network settings.");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception propagates as
        // it is; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
