package syvania.beans;

/**
 * The device's last known location, sent inside the security header.
 */
public class LocationHeader
{
	/**
	 * There are only setters. Gson reads these fields by reflection, so renaming one changes its
	 * JSON key.
	 */
	private double latitude;
	private double longitude;
	private double altitude;
	private float accuracy;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}
}
