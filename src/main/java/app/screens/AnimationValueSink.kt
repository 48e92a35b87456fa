package app.screens

/** Takes the animated value of a float animator (AnimatorUpdateDispatcher's second kind). */
interface AnimationValueSink {
    fun applyAnimatedValue(value: Float)
}
