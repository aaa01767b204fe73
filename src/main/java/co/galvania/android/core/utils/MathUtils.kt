package co.galvania.android.core.utils

object MathUtils {

    /**
     * Returns the smallest number of the array and if empty or smaller than the
     * fallback value the fallback.
     *
     * @param values Array of numbers
     * @param fallback Value that will be returned if the array is empty or if the smallest value in the array is smaller than this.
     */
    fun min(values: IntArray, fallback: Int): Int {
        // The result never drops below fallback. With fallback 5, [3, 9] gives 5, [7, 9] gives 7,
        // and an empty array gives 5.
        return maxOf(values.min() ?: fallback, fallback)
    }

    /**
     * Constrains a value to not exceed a maximum and minimum value.
     *
     * @param amount  the value to constrain
     * @param low     minimum limit
     * @param high    maximum limit
     */
    fun constrain(amount: Double, low: Double, high: Double): Double {
        // low is checked first, so if low exceeds high, every amount below low returns low.
        return if (amount < low) low else if (amount > high) high else amount
    }

    fun constrain(amount: Float, low: Float, high: Float): Float {
        return if (amount < low) low else if (amount > high) high else amount
    }

    /**
     * Constrains a value to not exceed a maximum and minimum value.
     *
     * @param amount the value to constrain
     * @param low    minimum limit
     * @param high   maximum limit
     */

    fun constrain(amount: Int, low: Int, high: Int): Int {
        return if (amount < low) low else if (amount > high) high else amount
    }

    fun constrain(amount: Long, low: Long, high: Long): Long {
        return if (amount < low) low else if (amount > high) high else amount
    }

    /**
     * Calculates the progress from a start to an end number based on
     * a percentage (0...1).
     */
    fun progressBetween(start: Float, end: Float, progress: Float): Float {
        // The result is not clamped, and progress outside 0..1 extrapolates. For example, start
        // 10, end 20 and progress 0.5 give 15.
        return start + ((end - start) * progress)
    }

    /**
     * Scales a progress based on the given min and max.
     */
    fun scale(min: Float, max: Float, progress: Float): Float {
        // This reverses progressBetween, e.g. min 10, max 20 and progress 15 give 0.5. When min
        // equals max, the float division gives NaN or infinity.
        return (progress - min) / (max - min)
    }

}
