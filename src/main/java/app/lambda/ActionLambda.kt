package app.lambda

/** The item-action type of `DialogActionSlot.itemState` (no caller invokes it yet, so it has no members). */
interface ActionLambda
