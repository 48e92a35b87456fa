package app.ui.input

/** Implemented by InfoBase for its INFO type. */
interface InfoProvider<INFO>
