/*
 * Builds a code-entry row on one hidden text field. Typed text goes out through onChange, and the
 * caller passes it back in as code. The decoration box then draws a fixed row of cells from that
 * string. Each cell shows the character at its own position, and the cell at the next empty
 * position gets the highlighted border.
 */
package com.valletec.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun CodeInput(
    code: String,
    length: Int,
    enabled: Boolean,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The field keeps no text of its own, so the caller must feed each new value back as code, or
    // typing shows nothing.
    BasicTextField(
        value = code,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
        // The field's own text is hidden; the cells below render each character.
        textStyle = TextStyle(color = Color.Transparent),
        decorationBox = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // With length 6 and code "123", cells 0 to 2 show 1, 2 and 3, cell 3 is
                // highlighted, and cells 4 and 5 are empty. Once code has 6 characters, no index
                // equals its length, so no cell is highlighted.
                repeat(length) { index ->
                    CodeCell(code.getOrNull(index)?.toString() ?: "", focused = code.length == index)
                }
            }
        },
    )
}

@Composable
private fun CodeCell(char: String, focused: Boolean) {
    // Clipping comes before the background, so the fill follows the rounded medium shape. The
    // border is thicker and uses the primary color only on the highlighted cell.
    Box(
        modifier = Modifier
            .size(46.dp, 48.dp)
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                MaterialTheme.shapes.medium,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = char, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
    }
}
