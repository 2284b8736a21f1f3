/*
 * Stores the phone sign-in screen's labels and its two-tab segmented row as top-level composable
 * values, so each lambda is created once and shared by reference.
 */
package com.valletec.ui.auth

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.valletec.R

internal val phoneLabel: @Composable (() -> Unit) =
    @Composable { Text(stringResource(R.string.auth_phone_label)) }

internal val countryCode: @Composable (() -> Unit) =
    @Composable { Text("+998") }

internal val phoneTabLabel: @Composable (() -> Unit) =
    @Composable { Text(stringResource(R.string.auth_tab_phone)) }

internal val pinTabLabel: @Composable (() -> Unit) =
    @Composable { Text(stringResource(R.string.auth_tab_pin)) }

internal val segmentedRowContent: @Composable (SingleChoiceSegmentedButtonRowScope.() -> Unit) =
    @Composable {
        SegmentedButton(
            selected = true, onClick = {},
            shape = SegmentedButtonDefaults.itemShape(0, 2),
            label = phoneTabLabel,
        )
        SegmentedButton(
            selected = false, onClick = {},
            shape = SegmentedButtonDefaults.itemShape(1, 2),
            label = pinTabLabel,
        )
    }
