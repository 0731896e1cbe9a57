/*
 * Builds a headline-source request as JSON from a list of attached listeners and a response format
 * that defaults to JSON_EXTENDED. encode writes each listener's toJson into the "na" array and the
 * format type under "hf". matches compares two sources by their encoded text, ignoring case.
 * attach must be called at least once before encode.
 */
package unnamed;

import com.veldefen.news.framework.exceptions.EncodingException;
import com.veldefen.news.framework.model.send.source.HeadlineFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSourceJson implements HeadlineSource {
   public HeadlineFormat responseHeadlineFormat = HeadlineFormat.JSON_EXTENDED;
   public List attributes;

   @Override
   public boolean matches(HeadlineSource other) {
      boolean result;
      try {
         // Any failure to encode either side, including the NullPointerException for no
         // attributes, yields false instead of propagating.
         result = other.encode().equalsIgnoreCase(this.encode());
      } catch (Exception e) {
         return false;
      }

      return result;
   }

   @Override
   public HeadlineFormat getFormat() {
      return this.responseHeadlineFormat;
   }

   @Override
   public void attach(JsonEventListener attribute) {
      // The list is created lazily, so a source with no attach calls keeps attributes null.
      if (this.attributes == null) {
         this.attributes = new ArrayList();
      }

      this.attributes.add(attribute);
   }

   @Override
   public String encode() throws EncodingException {
      if (this.attributes == null) {
         throw new NullPointerException("Must specify at least 1 attribute.");
      } else {
         try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();

            for(int i = 0; i < this.attributes.size(); ++i) {
               array.put(((JsonEventListener)this.attributes.get(i)).toJson());
            }

            object.put("na", array);
            object.put("hf", this.responseHeadlineFormat.getType());
            String encoded = object.toString();
            return encoded;
         } catch (JSONException e) {
            // Wraps JSON errors in the declared EncodingException. The no-attributes case is
            // thrown as a NullPointerException instead.
            throw new EncodingException(e);
         }
      }
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer("NewsSourceJson{");
      buffer.append("attributes=");
      buffer.append(this.attributes);
      buffer.append(", responseHeadlineFormat=");
      buffer.append(this.responseHeadlineFormat);

      try {
         buffer.append(", encode()=");
         buffer.append(this.encode());
      } catch (EncodingException | NullPointerException e) {
         e.printStackTrace();
         buffer.append(e.getMessage());
      }

      buffer.append('}');
      return buffer.toString();
   }
}
