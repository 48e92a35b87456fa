package marker

/** Marks a dialog class; it declares no members. */
interface DialogMarker
