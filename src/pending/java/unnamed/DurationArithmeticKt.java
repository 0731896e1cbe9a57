/*
 * Packs a duration into a long as a magnitude shifted left one bit, with the low bit as a tag,
 * then passes it through DurationValue.fromRaw. In-range values are converted to nanoseconds and
 * tagged even. Larger ones become milliseconds, are clamped and are tagged odd.
 */
package unnamed;

import kotlin.time.DurationUnit;

public abstract class DurationArithmeticKt {
    private static final long MAX_NANOS = 4611686018426999999L;
    private static final long MAX_MILLIS = 4611686018426L;
    private static final long MAX_RAW_MILLIS = 4611686018427387903L;

    /**
     * The discriminator is added after the shift, so 0 gives the even form and 1 the odd form: raw
     * 3 gives 6 or 7.
     */
    public static final long encodeRawWithCount(long raw, int unitDiscriminator) {
        return DurationValue.fromRaw((raw << 1) + unitDiscriminator);
    }

    public static final long encodeRawEven(long raw) {
        return DurationValue.fromRaw(raw << 1);
    }

    public static final long encodeRawOdd(long raw) {
        return DurationValue.fromRaw((raw << 1) + 1L);
    }

    public static final long encodeEven(long raw) {
        return encodeRawEven(raw);
    }

    public static final long encodeOdd(long raw) {
        return encodeRawOdd(raw);
    }

    public static final long encodeWithCount(long raw, int unitDiscriminator) {
        return encodeRawWithCount(raw, unitDiscriminator);
    }

    public static final long multiplyByMicros(long value) {
        return value * 1_000_000L;
    }

    public static final long divideByMicros(long value) {
        return value / 1_000_000L;
    }

    public static final long millisToNanos(long value) {
        return multiplyByMicros(value);
    }

    public static final long nanosToMillis(long value) {
        return divideByMicros(value);
    }

    /**
     * Within ±MAX_MILLIS the value is scaled and tagged even: 5 becomes 5,000,000, then 10,000,000
     * after the shift. Outside that range it is clamped, not scaled, and tagged odd.
     */
    public static final long durationFromMillisClamped(long millis) {
        return new LongInterval(-MAX_MILLIS, MAX_MILLIS).contains(millis)
                ? encodeRawEven(multiplyByMicros(millis))
                : encodeRawOdd(MathUtils.coerceInLong(millis, -MAX_RAW_MILLIS, MAX_RAW_MILLIS));
    }

    /**
     * Values within ±MAX_NANOS are stored unscaled and even. Larger ones are divided by 1,000,000
     * and stored odd.
     */
    public static final long durationFromMicrosClamped(long micros) {
        return new LongInterval(-MAX_NANOS, MAX_NANOS).contains(micros)
                ? encodeRawEven(micros)
                : encodeRawOdd(divideByMicros(micros));
    }

    public static final long durationFromMillis(long millis) {
        return durationFromMillisClamped(millis);
    }

    public static final long durationFromMicros(long micros) {
        return durationFromMicrosClamped(micros);
    }

    /**
     * An int in units up to SECONDS is at most about 2.1e18 nanoseconds, which fits in a long, so
     * no range check is needed.
     */
    public static final long durationOfInt(int value, DurationUnit unit) {
        NullChecks.checkNotNull(unit, "unit");
        return unit.compareTo(DurationUnit.SECONDS) <= 0
                ? encodeRawEven(DurationUnitConversions.convert(value, unit, DurationUnit.NANOSECONDS))
                : durationOfLong(value, unit);
    }

    public static final long durationOfLong(long value, DurationUnit unit) {
        NullChecks.checkNotNull(unit, "unit");
        // The nanosecond limit is expressed in the caller's unit, so the range check happens
        // before any conversion that could overflow.
        long maxInUnit = DurationUnitConversions.convert(MAX_NANOS, DurationUnit.NANOSECONDS, unit);
        return new LongInterval(-maxInUnit, maxInUnit).contains(value)
                ? encodeRawEven(DurationUnitConversions.convert(value, unit, DurationUnit.NANOSECONDS))
                : encodeRawOdd(MathUtils.coerceInLong(
                        DurationUnitConversions.convertLarge(value, unit, DurationUnit.MILLISECONDS),
                        -MAX_RAW_MILLIS,
                        MAX_RAW_MILLIS));
    }
}
