/*
 * Decodes headline messages from a binary stream. readNamedList reads a status, a length-prefixed
 * UTF-8 text and an attachment list. readRecord reads a fixed run of scalar fields, then country,
 * instrument and attachment lists, and assembles them into an OrderDetails wrapped with the
 * operation. Each list is prefixed with an unsigned-byte count, so it holds at most 255 entries.
 * The helper readers must run in exactly the order the sender wrote the fields, because nothing in
 * the stream marks where a field starts. Entries that decode to nothing are logged and left out,
 * not returned as nulls.
 */
package unnamed;

import com.veldefen.news.feed.model.ImageAttachment;
import com.veldefen.news.feed.model.NewsAttachment;
import com.veldefen.news.feed.model.UrlAttachment;
import com.veldefen.swsapi.SwsApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HeadlineReader extends DataProcessor {
  public HeadlineReader(SwsApiClient client, MessageVisitor listener, Hashtable attrs, Hashtable map1, Hashtable map2) {
    super(client, listener, attrs, map1, map2);
  }

  @Override
  public NamedListMessage readNamedList(ExtendedDataInputStream in) throws IOException {
    // Status, length, text and attachments are read between wrapInput and unwrapInput, in this
    // order.
    in.wrapInput();
    int status = in.readInt();
    int length = in.readInt();
    // A negative length is rejected before any allocation; zero passes and yields an empty string.
    if (length < 0) {
      throw new UTFDataFormatException("encoded string has invalid length: " + length + " bytes");
    }
    byte[] bytes = readBytes(in, length);
    // Decoding happens only after every byte is read, so a multi-byte character split across read
    // chunks still decodes whole.
    String text = new String(bytes, "UTF-8");
    List<NewsAttachment> attachments = readAttachments(in);
    in.unwrapInput();

    final NamedListMessage analysisHeadline = new NamedListMessage(text, attachments, status);
    return analysisHeadline;
  }

  private static byte[] readBytes(ExtendedDataInputStream in, int length) throws IOException {
    // The buffer is capped at 8192 bytes, so a large declared length does not allocate its full
    // size up front; for length 20000 the loop reads 8192, 8192 and then 3616 bytes.
    byte[] chunk = new byte[Math.min(length, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
    int remaining = length;
    while (remaining > 0) {
      int n = Math.min(remaining, chunk.length);
      in.readFully(chunk, 0, n);
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  public final NewsAttachment readAttachment(ExtendedDataInputStream in) throws IOException {
    NewsAttachment attachment;
    byte attType = in.readByte();
    // An image carries an unsigned-byte variant count, each variant being a UTF url and
    // unsigned-short width and height; any other type code carries a single UTF url.
    if (NewsAttachment.Type.fromCode(attType) == NewsAttachment.Type.IMAGE) {
      int attachmentSize = in.readUnsignedByte();
      ImageAttachment.Builder builder = ImageAttachment.Builder.create();
      for(int j = 0; j < attachmentSize; ++j) {
        String url = in.readUTF();
        int width = in.readUnsignedShort();
        int height = in.readUnsignedShort();
        builder.addVariant(new ImageAttachment.ImageVariant(url, width, height));
      }

      attachment = builder.build();
    }
    else {
      String url = in.readUTF();
      // An empty url means no attachment; null is returned, and readAttachments logs and skips it.
      if (url.isEmpty()) {
        attachment = null;
      }
      else {
        attachment = new UrlAttachment(url);
      }
    }

    return attachment;
  }

  public final List<NewsAttachment> readAttachments(ExtendedDataInputStream in) throws IOException {
    int attachmentSize = in.readUnsignedByte();
    // A zero count returns the shared OrderDetails.EMPTY_ALERTS list, and the loop does not run.
    List<NewsAttachment> attachments = attachmentSize <= 0 ? OrderDetails.EMPTY_ALERTS : new ArrayList(attachmentSize);
    for (int i = 0; i < attachmentSize; ++i) {
      NewsAttachment attachment = this.readAttachment(in);
      if (attachment != null) {
        attachments.add(attachment);
      }
      else {
        SwsApiClient.logError("!!!!!!===== COULD NOT READ ATTACHMENT FOR HEADLINE =====!!!!");
      }
    }

    return attachments;
  }

  public final List<String> readCountries(ExtendedDataInputStream in) throws IOException {
    int countryTagCount = in.readUnsignedByte();
    List<String> countries = countryTagCount <= 0 ? OrderDetails.EMPTY_NOTES : new ArrayList(countryTagCount);
    for (int i = 0; i < countryTagCount; ++i) {
      String country = in.readUTF();
      // An empty country still consumes its bytes but is logged and left out of the list.
      if (country.isEmpty()) {
        SwsApiClient.logError("!!!!!!====== COULD NOT READ COUNTRY FOR HEADLINE =====!!!!");
      }
      else {
        countries.add(country);
      }
    }

    return countries;
  }

  public final List<NewsArticle> readInstruments(ExtendedDataInputStream in) throws IOException {
    int instrumentSize = in.readUnsignedByte();
    List<NewsArticle> instruments;
    if( instrumentSize > 0 ) {
      instruments = new ArrayList(instrumentSize);
    } else {
      instruments = OrderDetails.EMPTY_TAGS;
    }

    for (int i = 0; i < instrumentSize; ++i) {
      String code = in.readUTF();
      // All four strings are read even when empty, with empty turned into null, so the stream
      // stays aligned for the next field.
      if (code.length() == 0) {
        code = null;
      }

      String expiry = in.readUTF();
      if (expiry.length() == 0) {
        expiry = null;
      }

      String expiryEurex = in.readUTF();
      if (expiryEurex.length() == 0) {
        expiryEurex = null;
      }

      String note = in.readUTF();
      if (note.length() == 0) {
        note = null;
      }
      NewsArticle.ArticleTag[] tags;
      // Tags are read for every instrument, even one dropped below, because their bytes must be
      // consumed; an empty label becomes null while an empty name is kept.
      int tagsSize = in.readUnsignedByte();
      if (tagsSize > 0) {
        tags = new NewsArticle.ArticleTag[tagsSize];
      } else {
        tags = NewsArticle.EMPTY;
      }

      for(int j = 0; j < tagsSize; ++j) {
        String tagName = in.readUTF();
        String tagLabel = in.readUTF();
        if( tagLabel.length() == 0 ) {
          tagLabel = null;
        }
        tags[j] = new NewsArticle.ArticleTag(tagName, tagLabel);
      }

      // An instrument is dropped only when code, expiry, expiryEurex and note are all empty.
      if (code != null || expiry != null || expiryEurex != null || note != null) {
        instruments.add(new NewsArticle(code, expiry, expiryEurex, note, tags));
      }
      else {
        SwsApiClient.logError("!!!!!!====== COULD NOT READ INSTRUMENT FOR HEADLINE =====!!!!");
      }
    }

    return instruments;
  }

  @Override
  public WrappedRecord readRecord(ExtendedDataInputStream in, int operation, String status) throws IOException {
    // Stream order: active flag, count, symbol, name, side byte, a second status string, then
    // countries, instruments and attachments.
    boolean active = in.readBoolean();
    int count = in.readInt();
    String symbol = in.readUTF();
    String name = in.readUTF();
    byte side = in.readByte();
    String status2 = in.readUTF();
    // An empty second status becomes null; the status argument is not this value but is stored as
    // the currency below.
    if (status2.length() == 0) {
      status2 = null;
    }

    List<String> allTagsFacade = readCountries(in);
    List<NewsArticle> instruments = readInstruments(in);
    List<NewsAttachment> attachments = readAttachments(in);
    OrderDetails headline = ((OrderDetails.Builder) null)
        .create()
        .withAlerts( attachments )
        .withTags( allTagsFacade )
        .withNotes( instruments )
        .withActive( active )
        .withName( name )
        .withSide( side )
        .withCurrency( status )
        .withSymbol( symbol )
        .withCount( count )
        .withStatus(status2)
        .build();

    // The operation is not read from the stream; it is passed in and travels with the result.
    return new WrappedRecord(headline, operation);
  }
}
