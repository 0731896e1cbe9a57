package com.pridaria.messaging.util.pdas;

import com.pridaria.util.Base64t;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ByteArrayOutputStream with append helpers and direct access to its buffer.
 */
public class PStream extends ByteArrayOutputStream {

  public PStream(){
    super() ;
  }

  public PStream(int size){
    super(size);
  }

  /**
   * Constructs the stream and writes string into it
   * @param data String that must be written into the stream
   * @throws IOException if the string cannot be written into the stream
   */
  public PStream(String data) throws IOException {
    super() ;
    append(data) ;
  }

  /**
   * Writes a string into the stream
   * @param data String that must be written into the stream
   */
  public void append(String data) throws IOException {
    // Same as append(data, data.length()), and data must be non-null here.
    append(data, data.length());
  }

  /**
   * Writes data into the stream
   * @param data byte array that must be written into the stream
   */
  public void append(byte data[]){
    write(data, 0, data.length);
  }

  /**
   * Writes data into the stream.
   * @param data Byte array that must be written into the stream
   * @param length Actual amount of data to be written.
   */
  public void append(byte data[], int length){
    write(data, 0, length) ;
  }

  /**
   * Writes a single byte into the stream
   * @param data byte to be written
   */
  public void append(int data) throws IOException {
    write(data) ;
  }

  /**
   * Writes a string into the stream
   * @param szData String that must be written into the stream
   * @param length Actual length of the string (may differ from string
   * length).
   */
  public void append(String szData, int length) throws IOException {
    // A null string or a length <= 0 writes nothing. A length above the string length is cut down
    // to it, so append("abc", 10) writes 3 bytes.
    if ( (szData != null) && (length > 0) ) {
      int len = szData.length();
      // overwrite length with actual string length
      if (length >= len) {
        length = len;
      }
      for (int i = 0; i < length; i++) {
        char c = szData.charAt(i);
        // Keeps only the low byte of each char: U+00E9 gives 0xE9, and U+20AC gives 0xAC. Text
        // outside that range does not round-trip.
        write(c & 0x00FF);
      }
    }
  }


  /**
   * Write the data of the source stream into this stream.
   * Returns amount of data in this stream.
   * @param szSource Source stream whose data is appended.
   */
  public int append(PStream szSource) {
    // Copies only the first getDataLen() bytes of the source, because its buffer may be longer
    // than its data.
    append(szSource.getBuffer(), szSource.getDataLen());
    return getDataLen();
  }

  /**
   * Write Base64t encoded version of the source stream into this stream.
   * Returns amount of data in this stream.
   * @param szSource Source stream that needs to be encoded.
   */
  public int appendBase64(PStream szSource) {
    byte[] encoded = Base64t.encode(szSource.getBuffer(), szSource.getDataLen());
    append(encoded);
    return getDataLen();
  }

  /**
   * Write Base64t encoded version of the source byte buffer into this stream.
   * Returns amount of data in this stream.
   * @param szSource Source buffer that needs to be encoded.
   * @param size Actual size of the source data
   */
  public int appendBase64(byte[] szSource, int size) {
    byte[] encoded = Base64t.encode(szSource, size);
    append(encoded);
    return getDataLen();
  }

  public void clear(){
    // reset() sets the count to zero and keeps the allocated buffer.
    reset();
  }

  /**
   * Returns a buffer of data stored in this stream. Note that
   * the size of the buffer may be larger than the size of the actual
   * data in the stream.
   */
  public byte[] getBuffer(){
    // This is the live internal array, not a copy. A later write may replace it when the stream
    // grows.
    return buf ;
  }

  /**
   * Returns a size of the data in this stream.
   */
  public int getDataLen(){
    return size();
  }
}
