package ui.gesture

/** TouchHandler's progress listener; DrawableProgress extends it. */
interface ProgressCallback
