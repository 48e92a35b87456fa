/*
 * Computes the value and velocity of a vector animation c milliseconds long from keyframes whose
 * times are held in a and whose entries are looked up in b by time. Both i (value) and h
 * (velocity) clamp the play time to [0, c] and call j to prepare their output vectors and, when m
 * differs from the b2_2.c sentinel, the spline data. They then find the current segment with d and
 * convert the time with e. With a spline, results are read from the rows of m and extended
 * linearly beyond its ends. Without one, i blends the two neighbouring keyframe values by the
 * eased fraction and h takes the difference of two calls to i. Results go into the reused vectors
 * g and h_2, so a returned vector can be overwritten by a later call.
 */
package androidx.compose.animation.core

import util.CollectionUtils

/**
 * Keyframe based vector animation: values are interpolated between timestamped keyframes,
 * either segment by segment with each keyframe's easing or along a spline built from all keyframes.
 */
class i2_2<V : o_2>(
    @JvmField val a: androidx.collection.v_2,
    @JvmField val b: androidx.collection.w_2,
    @JvmField val c: Int,
    @JvmField val d: y_2
) : c2_2<V> {
    /**
     * Output vector returned by i and rewritten by each call that reaches its interpolation paths;
     * created lazily by j from startValue.c().
     */
    @JvmField var g: V? = null
    /**
     * Output vector returned by h, created lazily by j from the velocity vector's c().
     */
    @JvmField var h_2: V? = null
    /**
     * Start and end values the current spline data in m was built from; j compares them with
     * equals to decide whether a rebuild is needed.
     */
    @JvmField var i: V? = null
    @JvmField var j: V? = null

    /**
     * Filled by j with one 0 per keyframe and handed to q_2 together with f.
     */
    @JvmField var e: IntArray = b2_2.a
    /**
     * Keyframe times in seconds, parallel to a (250 ms becomes 0.25); filled once by j.
     */
    @JvmField var f: FloatArray = b2_2.b
    /**
     * Even-length scratch arrays that the spline path fills before copying them into g (k) and h_2
     * (l); reallocated on every spline rebuild.
     */
    @JvmField var k: FloatArray = b2_2.b
    @JvmField var l: FloatArray = b2_2.b

    /**
     * While this is the b2_2.c sentinel, i and h use plain keyframe interpolation instead of the
     * spline.
     */
    @JvmField var m: q_2 = b2_2.c

    /**
     * Reports c, the length in milliseconds to which h and i clamp their play time.
     */
    override fun b(): Int {
        return c
    }

    // Binary search over the keyframe timestamps; returns the index of the keyframe at or before timeMillis.
    fun d(timeMillis: Int): Int {
        val timestamps = a
        var high = timestamps.b
        // An empty timestamp list throws through CollectionUtils.throwException.
        if (high <= 0) {
            CollectionUtils.throwException("")
        }
        high--
        var low = 0
        var mid = 0
        while (true) {
            if (low > high) {
                // No exact match: the insertion point low is encoded as -(low + 1).
                mid = -(low + 1)
                break
            }
            mid = (low + high) ushr 1
            val value = timestamps.a[mid]
            if (value < timeMillis) {
                low = mid + 1
                continue
            }
            if (value <= timeMillis) {
                break
            }
            high = mid - 1
        }
        // A miss returns low - 1, the keyframe before the time; e.g. times [0, 300, 1000] and 500
        // end with low 2 and mid -3, giving 1. A time before the first keyframe gives -1, and an
        // exact hit returns its own index.
        if (mid < -1) {
            return -(mid + 2)
        }
        return mid
    }

    /**
     * Maps a time onto the spline's time axis or to an eased fraction for segment, a keyframe
     * index from d. At or past the last keyframe the raw time is returned in seconds. Otherwise
     * the position within [start, stop] goes through the easing held by the start keyframe's
     * entry, or d when there is none; applyEasing true returns that fraction, false maps it back
     * to absolute seconds. E.g. start 200, stop 600, time 400 with linear easing gives 0.5, or
     * (400 * 0.5 + 200) / 1000 = 0.4.
     */
    fun e(
        segment: Int,
        timeMillis: Int,
        applyEasing: Boolean
    ): Float {
        val timestamps = a
        val baseFraction: Float
        if (segment >= timestamps.b - 1) {
            baseFraction = timeMillis.toFloat()
        } else {
            val startB = timestamps.a(segment)
            val stopB = timestamps.a(segment + 1)
            if (timeMillis == startB) {
                baseFraction = startB.toFloat()
            } else {
                val duration = stopB - startB
                val easeFn = (b.b(startB) as h2_2<V>?)?.b ?: d
                val durationF = duration.toFloat()
                val fraction = easeFn.b((timeMillis - startB) / durationF)
                // Only the eased fraction of the segment is wanted.
                if (applyEasing) {
                    return fraction
                }
                baseFraction = durationF * fraction + startB
            }
        }

        return baseFraction / 1000L
    }

    override fun f(): Int {
        return 0
    }

    /**
     * Velocity at playTimeNanos, converted to milliseconds and clamped to [0, c]; the result is
     * written into the shared h_2.
     */
    override fun h(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ): V {
        val playTimeMillis = playTimeNanos / 1000000L
        val clampedPlayTime = playTimeMillis.coerceAtLeast(0L).coerceAtMost(c.toLong())

        // After clamping, this holds only when c is negative.
        if (clampedPlayTime < 0L) {
            return initialVelocity
        }

        // Must run before h_2 is read: it creates h_2 on the first call and refreshes the spline
        // data.
        j(initialValue, targetValue, initialVelocity)

        val result = h_2!!
        if (m !== b2_2.c) {
            val time = clampedPlayTime.toInt()
            // Seconds on the spline's time axis, eased within the current segment.
            var segmentFraction = e(d(time), time, false)

            val solutionValues = l
            val durations = m.a
            val lowerBound = durations[0][0].a
            val upperBound = durations[durations.size - 1][0].b
            // The time is clamped between m.a[0][0].a and the last row's [0].b, so the velocity is
            // always read from inside the spline's span.
            if (segmentFraction < lowerBound) {
                segmentFraction = lowerBound
            }
            val finalSegmentFraction = if (segmentFraction > upperBound) upperBound else segmentFraction

            val lineComputeSwap = solutionValues.size
            val durationVectors = durations.size
            var targetFound = false
            // The first row whose entries' b reaches the time supplies the velocity; each entry
            // fills one pair of components, linear entries from q and r, others from a() and b()
            // after c(time). Rows after a match are skipped.
            for (arcIndex in 0 until durationVectors) {
                var valueIndex = 0
                var segmentIndex = 0
                while (valueIndex < lineComputeSwap - 1) {
                    val segment = durations[arcIndex][segmentIndex]
                    if (finalSegmentFraction <= segment.b) {
                        if (segment.p) {
                            solutionValues[valueIndex] = segment.q
                            solutionValues[valueIndex + 1] = segment.r
                        } else {
                            segment.c(finalSegmentFraction)
                            solutionValues[valueIndex] = segment.a()
                            solutionValues[valueIndex + 1] = segment.b()
                        }
                        targetFound = true
                    }
                    valueIndex += 2
                    segmentIndex++
                }

                if (targetFound) {
                    break
                }
            }

            val size = solutionValues.size
            for (index in 0 until size) {
                result.e(solutionValues[index], index)
            }
            return result
        }

        // Without a spline, the velocity comes from the values one millisecond apart.
        val startVector =
            i((clampedPlayTime - 1L) * 1000000L, initialValue, targetValue, initialVelocity)
        val endVector =
            i(clampedPlayTime * 1000000L, initialValue, targetValue, initialVelocity)

        val size = startVector.b()
        for (index in 0 until size) {
            // The change over 1 ms is multiplied by 1000 to give change per second; at play time 0
            // the earlier sample is clamped back to 0 by i.
            val scaledVelocity = (endVector.a(index) - startVector.a(index)) * 1000.0f
            result.e(scaledVelocity, index)
        }

        return result
    }

    /**
     * Value at playTimeNanos, in milliseconds clamped to [0, c]. A keyframe entry stored exactly
     * at that time wins first, even at 0 or c; otherwise the ends return targetValue and
     * initialValue as given, and interior times are written into g.
     */
    override fun i(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ): V {
        var startVector: o_2 = initialValue
        var endVector: o_2 = targetValue
        val playTimeMillis = playTimeNanos / 1000000L
        val duration = c
        val clampedPlayTime = playTimeMillis.coerceAtLeast(0L).coerceAtMost(duration.toLong()).toInt()

        val entries = b
        val entry = entries.b(clampedPlayTime) as h2_2<V>?
        if (entry != null) {
            return entry.a
        }

        if (clampedPlayTime >= duration) {
            return targetValue
        }

        if (clampedPlayTime <= 0) {
            return initialValue
        }

        // Creates g on the first call and rebuilds the spline data when needed.
        j(initialValue, targetValue, initialVelocity)
        val result = g!!

        if (m !== b2_2.c) {
            val segmentFraction = e(d(clampedPlayTime), clampedPlayTime, false)

            val startValues = k
            val durations = m.a
            var edgeRow = durations.size - 1
            var edgeTime = durations[0][0].a
            val upperBound = durations[edgeRow][0].b
            val size = startValues.size

            // Inside the span the position comes from the first row whose entries' b reaches the
            // time; linear entries pass their c/e and d/f values with the elapsed time (time - a)
            // * k to c_2.c, others call c(time) and combine n * h + q and o * i + r.
            if (!(segmentFraction < edgeTime) && !(segmentFraction > upperBound)) {
                val durationVectors = durations.size
                var targetFound = false
                for (arcIndex in 0 until durationVectors) {
                    var valueIndex = 0
                    var segmentIndex = 0
                    while (valueIndex < size - 1) {
                        val segment = durations[arcIndex][segmentIndex]
                        if (segmentFraction <= segment.b) {
                            if (segment.p) {
                                val startTime = segment.a
                                val scale = segment.k
                                val startX = segment.c
                                startValues[valueIndex] = android.support.v4.media.c_2.c(
                                    segment.e, startX, (segmentFraction - startTime) * scale, startX
                                )
                                val startY = segment.d
                                startValues[valueIndex + 1] = android.support.v4.media.c_2.c(
                                    segment.f, startY, (segmentFraction - startTime) * scale, startY
                                )
                            } else {
                                segment.c(segmentFraction)
                                val centerX = segment.q
                                startValues[valueIndex] = segment.n * segment.h + centerX
                                val centerY = segment.r
                                startValues[valueIndex + 1] = segment.o * segment.i + centerY
                            }
                            targetFound = true
                        }
                        valueIndex += 2
                        segmentIndex++
                    }

                    if (targetFound) {
                        break
                    }
                }
            } else {
                // Outside the spline's range: continue linearly from the nearest end.
                if (segmentFraction > upperBound) {
                    edgeTime = upperBound
                } else {
                    edgeRow = 0
                }
                // Before the span the first row and its start time are used, past it the last row
                // and its end time; offset is then negative or positive, e.g. span end 1.0 s and
                // time 1.2 s give 0.2, multiplied by the edge slope and added to the edge value.
                val offset = segmentFraction - edgeTime
                var valueIndex = 0
                var segmentIndex = 0
                while (valueIndex < size - 1) {
                    val segment = durations[edgeRow][segmentIndex]
                    val linear = segment.p
                    val slopeY = segment.r
                    val slopeX = segment.q
                    // Linear entries use q and r as the slope and evaluate the edge value through
                    // c_2.c; other entries call c(edgeTime), take n * h + q and o * i + r as the
                    // edge value and a() and b() as the slope, the same pair h reports as
                    // velocity.
                    if (linear) {
                        val startTime = segment.a
                        val scale = segment.k
                        val startX = segment.c
                        startValues[valueIndex] = offset * slopeX + android.support.v4.media.c_2.c(
                            segment.e, startX, (edgeTime - startTime) * scale, startX
                        )
                        val startY = segment.d
                        startValues[valueIndex + 1] = offset * slopeY + android.support.v4.media.c_2.c(
                            segment.f, startY, (edgeTime - startTime) * scale, startY
                        )
                    } else {
                        segment.c(edgeTime)
                        val edgeX = segment.n * segment.h + slopeX
                        startValues[valueIndex] = segment.a() * offset + edgeX
                        val edgeY = segment.o * segment.i + slopeY
                        startValues[valueIndex + 1] = segment.b() * offset + edgeY
                    }
                    valueIndex += 2
                    segmentIndex++
                }
            }

            val startSize = startValues.size
            for (index in 0 until startSize) {
                result.e(startValues[index], index)
            }
        } else {
            // Plain interpolation between keyframe targetIndex and the next one; each is replaced
            // by initialValue or targetValue when it has no entry or its value is null.
            val targetIndex = d(clampedPlayTime)
            val fraction = e(targetIndex, clampedPlayTime, true)
            val timestamps = a

            val startEntry = entries.b(timestamps.a(targetIndex)) as h2_2<V>?
            if (startEntry != null) {
                val value = startEntry.a
                if (value != null) {
                    startVector = value
                }
            }
            val endEntry = entries.b(timestamps.a(targetIndex + 1)) as h2_2<V>?
            if (endEntry != null) {
                val value = endEntry.a
                if (value != null) {
                    endVector = value
                }
            }

            val size = result.b()
            for (index in 0 until size) {
                val from = startVector.a(index)
                // Per-component linear blend with the eased fraction: from 0 to 10 at fraction
                // 0.25 gives 2.5.
                result.e(endVector.a(index) * fraction + (1 - fraction) * from, index)
            }
        }

        return result
    }

    // Allocates the result vectors once and rebuilds the spline when it is in use and the start or end value changed.
    fun j(startValue: V, endValue: V, startVelocityVector: V) {
        // The spline is handled only when m already differs from b2_2.c; within this class m is
        // assigned only at the end of this method, after that check.
        val requireUseSpline = m !== b2_2.c
        val entries = b
        val timestamps = a

        // First call only: the output vectors and the per-keyframe arrays e and f are built once
        // and kept even if later start or end values differ.
        if (g == null) {
            g = startValue.c() as V
            h_2 = startVelocityVector.c() as V

            val size = timestamps.b
            val timeFractions = FloatArray(size)
            for (index in 0 until size) {
                // Milliseconds to seconds, e.g. 250 becomes 0.25.
                timeFractions[index] = timestamps.a(index).toFloat() / 1000L
            }
            f = timeFractions

            val keyCount = timestamps.b
            val keyIndices = IntArray(keyCount)
            for (index in 0 until keyCount) {
                val keyframe = entries.b(timestamps.a(index)) as h2_2<V>?
                keyIndices[index] = 0
            }
            e = keyIndices
        }

        // The rebuild is skipped while the recorded start and end values equal, by equals, the
        // ones passed in.
        if (!requireUseSpline || (m !== b2_2.c && this.i == startValue && this.j == endValue)) {
            return
        }

        this.i = startValue
        this.j = endValue

        // Pad odd dimensions so values can be handled in pairs.
        val padding = startValue.b() % 2
        // E.g. 3 components become 4, while 2 stay 2.
        val size = startValue.b() + padding

        // Fresh scratch arrays for each rebuild, sized to the padded count.
        k = FloatArray(size)
        l = FloatArray(size)

        val numKeyFrames = timestamps.b
        // One row of size floats per keyframe: a time-0 keyframe with no entry takes startValue, a
        // time-c keyframe with no entry takes endValue, and any other keyframe must have an entry
        // or the !! throws.
        val pathPoints = Array(numKeyFrames) { keyframe ->
            val timestamp = timestamps.a(keyframe)
            val keyframeEntry = entries.b(timestamp) as h2_2<V>?

            if (timestamp == 0 && keyframeEntry == null) {
                FloatArray(size) { startValue.a(it) }
            } else if (timestamp == c && keyframeEntry == null) {
                FloatArray(size) { endValue.a(it) }
            } else {
                val kEntry = keyframeEntry!!.a
                FloatArray(size) { index -> kEntry.a(index) }
            }
        }

        // Built from the per-keyframe ints e, the times in seconds f and these rows.
        m = q_2(e, f, pathPoints)
    }
}
