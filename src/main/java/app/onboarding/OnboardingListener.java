/*
 * Callback that the onboarding host implements to receive a step code and its result from a page.
 */
package app.onboarding;

public interface OnboardingListener {
  void onStepResult(int step, int result);
}
