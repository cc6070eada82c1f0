/*
 * Turns the app's package name and each of its signing certificates into a short hash string. Each
 * hash is the SHA-256 digest of "package signature", cut to 9 bytes, Base64-encoded and cut again
 * to 11 characters. getAppSignatures returns one entry per signature.
 */
package app.session;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppSignatureHelper extends ContextWrapper {

    public static final String TAG = AppSignatureHelper.class.getSimpleName();

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * It is util method to extract the Application signature. This will be used to generate hash code later.
     */
    public ArrayList<String> getAppSignatures()
    {
        // If the package lookup fails, the empty list is returned, never null.
        ArrayList<String> appCodes = new ArrayList<>();

        try
        {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            // GET_SIGNATURES fills signatures; each certificate is hashed separately.
            Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures)
            {
                String hash = computeHash(packageName,signature.toCharsString());
                // computeHash returns null only when SHA-256 is unavailable, and that entry is
                // skipped.
                if (hash != null) {
                    appCodes.add(hash);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return appCodes;
    }

    private static String computeHash(String packageName, String signatureCharString)
    {
        try {
            // The digest input is the package name, one space, then the certificate's character
            // form.
            String appInfo = packageName + " " + signatureCharString;
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = messageDigest.digest();

            // truncate to the first 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            // 9 bytes are 72 bits, which Base64 encodes as exactly 12 characters with no padding;
            // the cut keeps the first 11.
            base64Hash = base64Hash.substring(0, 11);

            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }
}
