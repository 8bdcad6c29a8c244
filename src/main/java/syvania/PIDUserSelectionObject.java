/*
 * Mutable holder for a user's choice: an action type, a trust level, an ignore interval given as a
 * count plus a unit, and a username. The interval defaults to 1 hour. The setters perform no
 * validation, so null enums or a zero or negative count are stored as given.
 */
package syvania;

import syvania.PingID.PIDActionType;
import syvania.PingID.PIDIgnoreIntervalUnit;
import syvania.PingID.PIDTrustLevel;

public class PIDUserSelectionObject {
	private PIDActionType pidActionType;
	private PIDTrustLevel pidTrustLevel;
	/**
	 * Together with ignoreInterval below, the default selection is one hour.
	 */
	private PIDIgnoreIntervalUnit pidIgnoreIntervalUnit = PIDIgnoreIntervalUnit.hours;
	private int ignoreInterval = 1;
	private String pidUsername;

	public int getIgnoreInterval() {
		return ignoreInterval;
	}

	public PIDActionType getPidActionType() {
		return pidActionType;
	}

	public PIDIgnoreIntervalUnit getPidIgnoreIntervalUnit() {
		return pidIgnoreIntervalUnit;
	}

	public PIDTrustLevel getPidTrustLevel() {
		return pidTrustLevel;
	}

	public String getPidUsername() {
		return pidUsername;
	}

	public void setIgnoreInterval(int ignoreInterval) {
		this.ignoreInterval = ignoreInterval;
	}

	public void setPidActionType(PIDActionType pidActionType) {
		this.pidActionType = pidActionType;
	}

	public void setPidIgnoreIntervalUnit(PIDIgnoreIntervalUnit pidIgnoreIntervalUnit) {
		this.pidIgnoreIntervalUnit = pidIgnoreIntervalUnit;
	}

	public void setPidTrustLevel(PIDTrustLevel pidTrustLevel) {
		this.pidTrustLevel = pidTrustLevel;
	}

	public void setPidUsername(String username) {
		this.pidUsername = username;
	}
}
