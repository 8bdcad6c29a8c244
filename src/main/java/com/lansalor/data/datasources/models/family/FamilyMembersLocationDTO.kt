/*
 * Maps string keys to LocationDTO values in a single items map.
 */
package com.lansalor.data.datasources.models.family

data class FamilyMembersLocationDTO(val items: Map<String, LocationDTO>)
