/*
 * Turns a list of data points into one BSON document under the key "data_points", or turns a
 * string into its UTF-8 bytes, and then gzip-compresses the result. Both public methods end in the
 * private gzip helper, which returns null when compression throws an IOException, so callers may
 * receive null.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.ebson.BsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Encodes data points and strings into gzip-compressed payloads.
 */
public final class DataPointsEncoder {


  /**
   * Closing the GZIP stream before toByteArray flushes the remaining deflated data and the gzip
   * trailer into bStream, so the returned array is a complete gzip stream.
   */
  private byte[] gzip(byte[] dataPointAsBinary) {
    try(ByteArrayOutputStream bStream = new ByteArrayOutputStream()) {
      OutputStream gzipStream = new GZIPOutputStream(bStream);
      gzipStream.write(dataPointAsBinary);
      gzipStream.close();
      return bStream.toByteArray();
    } catch (IOException e) {
      return null;
    }
  }

  public <T extends DataPoint> byte[] encodeDataPoints(List<T> dataPoints) {
    List<Map<String, Object>> embeddedMap = new ArrayList<>();
    for (T dataPoint : dataPoints) {
      embeddedMap.add(dataPoint.asMapForUpload());
    }
    Map<String, Object> dataPointContainerMap = new HashMap<>();
    dataPointContainerMap.put("data_points", embeddedMap);

    // Estimated buffer size for the BSON encoded document.
    ByteBuffer buffer = ByteBuffer.allocate(2 * dataPointContainerMap.toString().length() + 36)
                                  .order(ByteOrder.LITTLE_ENDIAN);

    // The buffer above holds twice the map's toString length plus 36 bytes, so a 100-character
    // string gives 236 bytes. BSON is little-endian, which is why that byte order is set before
    // writeTo fills the buffer from position 0.
    BsonObject.EMBEDDED
       .writer()
       .writeTo(buffer, dataPointContainerMap);
    ((Buffer) buffer).flip();
    // flip set the limit to the number of bytes written, so this array holds exactly the encoded
    // document and not the unused rest of the estimated buffer.
    byte[] dataPointsAsBinary = new byte[buffer.limit()];
    buffer.get(dataPointsAsBinary);
    return gzip(dataPointsAsBinary);
  }

  public byte[] encodeString(String stringToEncode){
    return gzip(stringToEncode.getBytes(StandardCharsets.UTF_8));
  }

}
