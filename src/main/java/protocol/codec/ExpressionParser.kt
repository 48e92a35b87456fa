/*
 * Evaluates an arithmetic expression over doubles by recursive descent, with one method per
 * precedence level. An expression is a sum of terms, a term is a product of factors, and a factor
 * is a number, a variable, a parenthesised expression or a negated factor. All methods share the
 * position cursor. Any error makes the method return null. Parsing stops at the first character
 * that fits no rule, so a caller can compare position with the length to detect trailing text.
 */
package protocol.codec

internal class ExpressionParser(
    private val expression: String,
    private val variables: Map<String, Any>,
) {
    /**
     * The cursor is never reset, so each instance evaluates its expression once.
     */
    var position: Int = 0

    /**
     * 解析表达式：expression = term ((+|-) term)*
     */
    fun parseExpression(): Double? {
        // Operators loop left to right, so "8 - 2 - 1" gives 5 rather than 7.
        var result = parseTerm() ?: return null

        while (true) {
            skipWhitespace()
            when (expression.getOrNull(position)) {
                '+' -> {
                    position++
                    val term = parseTerm() ?: return null
                    result += term
                }
                '-' -> {
                    position++
                    val term = parseTerm() ?: return null
                    result -= term
                }
                else -> break
            }
        }

        return result
    }

    /**
     * 解析项：term = factor ((*|/) factor)*
     */
    private fun parseTerm(): Double? {
        // Because terms are parsed before + or -, with x = 4 the input "2 + 3 * x" gives 2 + 12 =
        // 14.
        var result = parseFactor() ?: return null

        while (true) {
            skipWhitespace()
            when (expression.getOrNull(position)) {
                '*' -> {
                    position++
                    val factor = parseFactor() ?: return null
                    result *= factor
                }
                '/' -> {
                    position++
                    val factor = parseFactor() ?: return null
                    // A zero divisor makes the whole result null instead of Infinity.
                    if (factor != 0.0) {
                        result /= factor
                    } else {
                        return null // 除零错误
                    }
                }
                else -> break
            }
        }

        return result
    }

    /**
     * 解析因子：factor = number | variable | '(' expression ')' | unary_op factor
     */
    private fun parseFactor(): Double? {
        skipWhitespace()

        return when (expression.getOrNull(position)) {
            '(' -> {
                position++
                val result = parseExpression() ?: return null
                skipWhitespace()
                if (expression.getOrNull(position) == ')') {
                    position++
                    result
                } else {
                    null // 缺少右括号
                }
            }
            '-' -> {
                // Negation recurses, so "--3" gives 3.
                position++
                val operand = parseFactor() ?: return null
                -operand
            }
            else -> {
                // 尝试解析数字或变量
                skipWhitespace()
                val start = position
                // The token may mix letters, digits, '_' and '.', so "1.5" becomes a number while
                // "a.b" is looked up as a variable name.
                while (position < expression.length &&
                       (expression[position].isLetterOrDigit() || expression[position] == '_' || expression[position] == '.')) {
                    position++
                }

                val varName = expression.substring(start, position)
                // A variable that is missing or holds a non-Number value yields null.
                if (varName.isNotEmpty()) {
                    // 尝试解析为数字
                    varName.toDoubleOrNull() ?: run {
                        // 尝试解析为变量
                        (variables[varName] as? Number)?.toDouble()
                    }
                } else {
                    null // 无效字符
                }
            }
        }
    }

    /**
     * 跳过空白字符
     */
    fun skipWhitespace() {
        while (position < expression.length && expression[position].isWhitespace()) {
            position++
        }
    }
}
