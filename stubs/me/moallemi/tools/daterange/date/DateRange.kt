// Stand-in for kotlin-date-range (me.moallemi.tools:kotlin-date-range), which no registry here serves: `start..end` over java.util.Date, one day a step.
package me.moallemi.tools.daterange.date

import java.util.Calendar
import java.util.Date

/** The dates from [start] to [endInclusive], one calendar day apart, both ends included. */
class DateRange(
    override val start: Date,
    override val endInclusive: Date
) : ClosedRange<Date>, Iterable<Date> {

    override fun iterator(): Iterator<Date> = object : Iterator<Date> {
        private val next = Calendar.getInstance().apply { time = start }

        override fun hasNext(): Boolean = !next.time.after(endInclusive)

        override fun next(): Date {
            if (!hasNext()) throw NoSuchElementException()
            val current = next.time
            next.add(Calendar.DAY_OF_MONTH, 1)
            return current
        }
    }
}

operator fun Date.rangeTo(other: Date): DateRange = DateRange(this, other)
