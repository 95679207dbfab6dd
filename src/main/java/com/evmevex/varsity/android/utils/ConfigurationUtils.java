/*
 * Works out once per process whether the app is signed for development and caches the answer in a
 * static field. If the package has no signatures, it counts as development. Otherwise each
 * signature in turn matches if its hashCode equals a fixed value or its X.509 subject equals the
 * Android debug DN. If the package cannot be found, the answer is false.
 */
package com.evmevex.varsity.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class ConfigurationUtils {
    /**
     * A null value means the check has not run yet; after the first call it holds the cached
     * answer for every later call.
     */
    private static Boolean _isDevelopmentBuild = null;

    private final static X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    /**
     * Detect if the current app is release or development signed, by reading the signature and inspecting the
     * {@link X500Principal}. The result is cached.
     */
    public static boolean isDevelopmentBuild(Context context) {
        if (_isDevelopmentBuild == null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = info.signatures;
                boolean result = false;
                if (signatures == null || signatures.length == 0) {
                    result = true;
                } else {
                    for (Signature signature : signatures) {
                        int hash = signature.hashCode();
                        if (hash == 348984625) {
                            result = true;
                            break;
                        }

                        // A signature that fails to parse as a certificate is skipped, and the
                        // loop moves on to the next one.
                        try {
                            InputStream in = new ByteArrayInputStream(signature.toByteArray());
                            CertificateFactory certFactory = CertificateFactory
                                    .getInstance("X.509");
                            X509Certificate cert = (X509Certificate) certFactory
                                    .generateCertificate(in);
                            if (cert.getSubjectX500Principal().equals(DEBUG_DN)) {
                                result = true;
                                break;
                            }
                        } catch (CertificateException e) {
                        }
                    }
                }
                // The cache is written only after every signature has been examined or a match has
                // stopped the loop.
                _isDevelopmentBuild = result;
            } catch (PackageManager.NameNotFoundException e) {
                _isDevelopmentBuild = false;
            }
        }
        return _isDevelopmentBuild;
    }
}
