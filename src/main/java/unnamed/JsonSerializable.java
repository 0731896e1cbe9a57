package unnamed;

import com.veldefen.news.framework.exceptions.EncodingException;

import org.json.JSONObject;

/**
 * Implemented by objects that can encode themselves as JSON.
 */
public interface JsonSerializable
{
   /**
    * Implementations report encoding failures as EncodingException.
    */
   public JSONObject toJson() throws EncodingException;
}
