/*
 * Maps Dart integers to SharePlatform and ShareType by matching each enum's value field. An
 * integer with no match makes first throw NoSuchElementException.
 */
package sharing

import component.share.SharePlatform
import component.share.ShareType

/**
 * Dart 传来的整数转为分享平台和分享类型
 */
object ShareMapper {
    fun toSharePlatform(value: Int): SharePlatform = SharePlatform.values().first { it.value == value }

    fun toShareType(value: Int): ShareType = ShareType.values().first { it.value == value }
}
