/*
 * Declares an empty internal class that has no members.
 */
package com.sollemex.puzzlegame.utils

internal class Base64
