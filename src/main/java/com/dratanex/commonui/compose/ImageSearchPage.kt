/*
 * Keeps the query in rememberSaveable state, so it survives recreation, and binds it to one
 * single-line, full-width outlined field.
 */
package com.dratanex.commonui.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** CommonComposeActivity's page: a search field for the image query, inside the system bars. */
@Composable
fun ImageSearchPage() {
    // The text starts empty; each edit writes back here, which recomposes the field with the new
    // value.
    var query by rememberSaveable { mutableStateOf("") }
    // Safe-drawing insets are applied first, then the 16 dp padding inside them.
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)) {
        OutlinedTextField(value = query, onValueChange = { query = it }, singleLine = true, modifier = Modifier.fillMaxWidth())
    }
}
