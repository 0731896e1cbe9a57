/*
 * Turns a Serializable object into Base64 text through Java object serialization, and turns such
 * text back into an object. Text from serialize is meant to go to deserialize, which rebuilds the
 * object if its class can be loaded.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class SerializableCodec {
    public static String serialize(Serializable serializable) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(serializable);
            // Closing the object stream flushes its buffered bytes into the byte array before
            // toByteArray reads them.
            objectOutputStream.close();
            // Base64.DEFAULT inserts line breaks into long output; decoding with the same flag
            // accepts them.
            return new String(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Serializable deserialize(String encoded) {
        // Decoding runs outside the try, so a malformed Base64 string is not turned into null.
        // Stream, class-lookup and cast failures are all turned into null.
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        try {
            return (Serializable) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }
}
