/*
 * Describes one railway transit-detection grid cell: its cache key is a bounding-box request path
 * built from the integer latitude and longitude cells, and a cell with no data falls back to an
 * empty JSON object.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.data.GPS
import java.util.Locale
import okhttp3.Headers

/**
 * Grid point for railway transit detection data from the gis service.
 */
internal class GisGrid: BaseGrid {


  constructor(gps: GPS): super(gps)

  constructor(latCell: Long, lonCell: Long): super(latCell, lonCell)

  private val urlFormat =
    "/v4/transit_detection?node_type=railway&bbox=%d,%d,%d,%d&response_type=cartesian"

  private val gridStep: Int = 1

  override fun createDefaultBlob(): ByteArray {
    return emptyJson()
  }

  /**
   * Fills the bbox as lon, lat, lon+1, lat+1, so latCell 40 and lonCell -74 give
   * bbox=-74,40,-73,41.
   */
  override fun getCacheName(): String {
    return String.format(Locale.US, urlFormat, lonCell, latCell, lonCell + gridStep,
        latCell + gridStep)
  }

  override fun getUrl(): String {
    return "gis"
  }

  override fun getHeaders(): Headers? {
    return null
  }



  override fun toString(): String {
    return "GisGrid{"    +
        "gridLat="       + latCell +
        ", gridLong="    + lonCell +
        '}'
  }

  companion object {
    @JvmStatic fun emptyJson() = "{}".toByteArray()
  }

}
