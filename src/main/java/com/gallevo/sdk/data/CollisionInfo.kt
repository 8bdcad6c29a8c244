package com.gallevo.sdk.data

import com.gallevo.sdk.internal.CollisionSeverity
import com.gallevo.sdk.internal.DataPoint
import com.gallevo.sdk.internal.DetectionPolicy
import com.gallevo.sdk.internal.ImpactDirection
import com.gallevo.sdk.internal.InternalEventType
import com.gallevo.sdk.internal.VehicleType

class CollisionInfo(
    val accidentEvent: Event,
    val currentSpeed: Double,
    val gForce: Double,
    val heading: Double,
    val decelerationRate: Double,
    val brakeDistance: Double,
    val airbagDeployed: Boolean,
    val vehicleType: VehicleType,
    val collisionSeverity: CollisionSeverity,
    val directionOfImpact: ImpactDirection
) : DataPoint() {

    override fun asMapForUpload(): MutableMap<String, Any> {
        val dict = super.asMapForUpload()
        dict["accidentEvent"] = accidentEvent.asMapForUpload()
        dict.remove("timestamp")
        return dict
    }

    override fun uploadSizeBytes() = accidentEvent.uploadSizeBytes() + 40 + 4 + 4 + 4 + 1

    companion object {
        @JvmStatic
        fun createCollisionInfoForEvent(event: Event): CollisionInfo? {
            if (event.eventType == InternalEventType.Accident || DetectionPolicy.isHighConfidenceNearAccident(event)) {
                val cCollisionEvent = DetectionPolicy.toCCollisionEvent(event)
                if (cCollisionEvent.l()) {
                    return CollisionInfo(
                        event,
                        cCollisionEvent.j(),
                        cCollisionEvent.i(),
                        cCollisionEvent.h(),
                        cCollisionEvent.f(),
                        cCollisionEvent.b(),
                        cCollisionEvent.a(),
                        DetectionPolicy.fromSdkVehicleType(cCollisionEvent.k()),
                        DetectionPolicy.fromCCollisionSeverity(cCollisionEvent.d()),
                        DetectionPolicy.fromCImpactDirection(cCollisionEvent.g())
                    )
                }
            }
            return null
        }
    }
}
