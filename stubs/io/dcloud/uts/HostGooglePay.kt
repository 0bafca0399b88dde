// Stand-in for the uni-app x runtime's global String(value), as ts-google-pay calls it.
package io.dcloud.uts

/** JavaScript's String(value): integral numbers print without a fraction, null prints "null". */
fun toString(value: Any?): String = value.toString_number_nullable()
