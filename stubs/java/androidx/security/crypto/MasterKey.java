// Stand-in for androidx.security:security-crypto's MasterKey (not served; the real key lives in the
// Android keystore, which this host lacks): one AES-256 key per app, generated on first use and kept
// in the app's private preferences.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class MasterKey {
    public enum KeyScheme { AES256_GCM }

    final SecretKey key;

    MasterKey(SecretKey key) {
        this.key = key;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setKeyScheme(KeyScheme scheme) {
            return this;
        }

        public MasterKey build() throws GeneralSecurityException {
            SharedPreferences prefs = context.getSharedPreferences("androidx_security_master_key", Context.MODE_PRIVATE);
            String stored = prefs.getString("key", null);
            if (stored == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
                prefs.edit().putString("key", stored).commit();
            }
            return new MasterKey(new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES"));
        }
    }
}
