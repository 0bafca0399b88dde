/*
 * Declares an empty public class holding no state or behavior.
 */
package com.dordevex.tinrec

class RecorderManagerExternalSyntheticBackportWithForwarding0
