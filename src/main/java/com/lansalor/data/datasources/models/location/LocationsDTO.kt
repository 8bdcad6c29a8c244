/*
 * Wraps a non-null, possibly empty list of LocationDTO records.
 */
package com.lansalor.data.datasources.models.location

data class LocationsDTO(
    val items: List<LocationDTO>,
)
