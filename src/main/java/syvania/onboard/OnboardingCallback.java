/*
 * Empty interface that declares no methods.
 */
package syvania.onboard;

public interface OnboardingCallback {
}
