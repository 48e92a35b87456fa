/*
 * Abstract base that implements Typed and declares no members of its own.
 */
package app.ui.base

abstract class TypedBase : Typed
