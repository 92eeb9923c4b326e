/*
 * Pairs a BigDecimal amount with a unit string through the Amount base.
 */
package ai.daltevik.core.type.value

import java.math.BigDecimal

data class Temperature(override val value: BigDecimal, override val unit: String) : Amount(value, unit)
