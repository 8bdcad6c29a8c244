/*
 * Outcomes an onboarding flow can report, from failure or stop through the finished states.
 */
package syvania.onboard;

public enum OnboardingResult {
	FAILURE,

	STOPPED,
	BEFORE_FINALIZE_ONBOARDING,
	ONBOARDING_FINISHED_SUCCESSFULLY,
	RETURN_TO_HOME_ACTIVITY,
	RESTART_APP,
	RE_PARING_FINISHED_SUCCESSFULLY
}
