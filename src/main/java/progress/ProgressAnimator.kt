package progress

/** The animator that DrawableProgress.setAnimator takes. */
interface ProgressAnimator
