package rewardedad

/** Whether the payment sheet is to be shown, and how the rewarded ad stands. */
class RewardedAdResult(val shouldShow: Boolean, val adResult: RewardedAdStatus)

/**
 * adResult is a non-null Kotlin type, so every result carries exactly one of these.
 */
enum class RewardedAdStatus { Success, RewardedAdNotAvailable, RewardedAdInterrupted }
