/*
 * Checks AppSignatureHelper by giving the package two made-up signatures through Robolectric's
 * package manager and comparing the helper's output with a hash computed separately here. The
 * result must hold one 11-character string per signature, in signature order.
 */
package ellarel.atoz_mentors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import androidx.test.core.app.ApplicationProvider;

import app.session.AppSignatureHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSignatureHelperTest {

    /** The SMS-retriever hash worked out here on its own: SHA-256 of "package signature", 9 bytes, Base64, 11 chars. */
    private static String expected(String pkg, String signature) throws Exception {
        // The package name and the signature's char string are joined by one space and encoded as
        // UTF-8 before hashing.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest((pkg + " " + signature).getBytes(StandardCharsets.UTF_8));
        // Nine bytes are 72 bits, which Base64 encodes into exactly 12 characters with no padding;
        // the first 11 are kept.
        return Base64.getEncoder().encodeToString(Arrays.copyOf(sha, 9)).substring(0, 11);
    }

    @Test
    public void oneElevenCharacterHashPerSignature() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        String pkg = context.getPackageName();
        Signature first = new Signature("3082010a0282010100c0ffee");
        Signature second = new Signature("308201220d06092a864886f70d");
        // This changes the package info that the helper reads, so the two signatures replace
        // whatever the test package had.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[]{first, second};

        List<String> hashes = new AppSignatureHelper(context).getAppSignatures();

        // The list must follow the order of the signatures array.
        assertEquals(Arrays.asList(expected(pkg, first.toCharsString()), expected(pkg, second.toCharsString())), hashes);
        assertEquals(11, hashes.get(0).length());
    }
}
