/*
 * Renders check-in location items as cards in a RecyclerView list. The delegate inflates the card
 * layout into a ViewHolder. On bind, it casts the item at the given position to
 * CheckInLocationUiModel, so every item routed here must be of that type. The ViewHolder fills the
 * date, time, info text, completion indicator and status label. It then loads a static map image
 * when coordinates exist.
 */
package com.lansalor.safe.dashboard.checkIn.adapter

import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.domain.usecases.user.checkin.CheckInType
import com.lansalor.safe.R
import com.lansalor.safe.adapterDelegation.delegate.RawTypeAdapterDelegate
import com.lansalor.safe.adapterDelegation.models.RawType
import com.lansalor.safe.dashboard.checkIn.models.CheckInLocationUiModel
import com.lansalor.safe.utils.Utils
import com.bumptech.glide.Glide

/**
 * The type string passed here equals the default type of CheckInLocationUiModel.
 */
class CheckInDelegate: RawTypeAdapterDelegate("CHECK_IN_ITEM") {

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = ViewHolder(parent.createView(R.layout.cardview_check_in))

  override fun onBindViewHolder(
    items: List<RawType>,
    position: Int,
    holder: RecyclerView.ViewHolder,
    payloads: List<Any>
  ) = (holder as ViewHolder).bind(items[position] as CheckInLocationUiModel)

  private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val checkInDay: TextView = itemView.findViewById(R.id.check_in_day)
    private val checkInTime: TextView = itemView.findViewById(R.id.check_in_time)
    private val checkInIndicator: ImageView = itemView.findViewById(R.id.check_in_indicator)
    private val checkInStatus: TextView = itemView.findViewById(R.id.check_in_status)
    private val checkInInfo: TextView = itemView.findViewById(R.id.check_in_info)
    private val checkInImage: ImageView = itemView.findViewById(R.id.check_in_image)
    private val checkInMarkImage: ImageView = itemView.findViewById(R.id.check_in_image_mark)

    fun bind(checkIn: CheckInLocationUiModel){
      checkInMarkImage.setImageResource(R.drawable.location_circle)

      // Timestamps that fall on the current day read as the localized today string; others use the
      // shortened date format.
      checkInDay.text = if (DateUtils.isToday(checkIn.timestamp)) {
        resourceAsString(R.string.check_in_today)
      } else {
        Utils.formatShortenedTextDateString(checkIn.timestamp)
      }

      checkInTime.text = Utils.formatTimeString(checkIn.timestamp)
      // Address takes precedence; the message is shown only when address is null.
      checkInInfo.text = checkIn.address ?: checkIn.message
      // Only REQUEST check-ins get the incomplete icon; every other type, UNKNOWN included, shows
      // complete.
      checkInIndicator.setImageDrawable(resourceAsDrawable(if (checkIn.checkInType != CheckInType.REQUEST) R.drawable.check_in_complete else R.drawable.check_in_incomplete))

      // There is no else branch: as a when expression over the enum, every CheckInType must be
      // listed, so adding a type requires a new branch here.
      checkInStatus.text = when (checkIn.checkInType) {
        CheckInType.DEVICE -> resourceAsString(R.string.recent_location_title)
        CheckInType.GEOLOCATION -> checkInGeolocationTypeString(checkIn)
        CheckInType.REFRESHLOCATION -> resourceAsString(R.string.check_in_refresh_location)
        CheckInType.MANUAL,
        CheckInType.RESPONSE -> resourceAsString(R.string.checked_in_title_detail)
        // For requests the wording depends on direction: received when showCheckInReceived is set,
        // sent otherwise, which is the default.
        CheckInType.REQUEST -> {
          if (checkIn.showCheckInReceived)
            resourceAsString(R.string.check_in_reqcheck_in_request_received)
          else resourceAsString(R.string.check_in_reqcheck_in_request_sent)
        }
        CheckInType.UNKNOWN -> EMPTY
      }

      // Both coordinates must be present to build a map; with either missing, both images are
      // hidden. Visibility is set on both paths because recycled holders keep the state of a
      // previous bind.
      if ((checkIn.latitude != null) && (checkIn.longitude != null)) {
        // Static map image URL built from the coordinates and the map API key
        val mapUrl = String.format(
          resourceAsString(R.string.map_static_url),
          checkIn.latitude,
          checkIn.longitude,
          Utils.getGcpKey(itemView.context.applicationContext)
        )
        Glide.with(itemView.context).load(mapUrl).into(checkInImage)
        checkInImage.visibility = View.VISIBLE
        checkInMarkImage.visibility = View.VISIBLE
      } else {
        checkInImage.visibility = View.GONE
        checkInMarkImage.visibility = View.GONE
      }
    }

    private fun checkInGeolocationTypeString(checkIn: CheckInLocationUiModel): String {
      // Only an exact "enter" match yields the arrived text; null or any other event type falls
      // through to the left text.
      return when (checkIn.geoLocationEventType == GEOLOCATION_ENTER_TYPE) {
        true -> itemView.context.getString(R.string.check_in_detail_title_arrived_at, checkIn.geoLocationName)
        false -> itemView.context.getString(R.string.check_in_detail_title_left, checkIn.geoLocationName)
      }
    }

    private fun resourceAsString(id: Int): String = itemView.context.getString(id)

    private fun resourceAsDrawable(id: Int): Drawable? = ResourcesCompat.getDrawable(itemView.resources, id, null)
  }

  private companion object {
    const val EMPTY = ""
    const val GEOLOCATION_ENTER_TYPE: String = "enter"
  }

}
