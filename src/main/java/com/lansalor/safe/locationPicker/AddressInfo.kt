/*
 * Holds one address result: its place ID, full text and primary line.
 */
package com.lansalor.safe.locationPicker

class AddressInfo(val placeId : String, val fullAddress :String, val primaryAddress: String)
