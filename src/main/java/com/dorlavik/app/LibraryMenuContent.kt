/*
 * Builds the five entries of one preset's overflow menu and wires each click to one of the
 * constructor callbacks. The caller owns the open flag through the shared `menu` state, which each
 * action sets to false before forwarding the preset's title, its json, or both.
 */
package com.dorlavik.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

/**
 * Menu content for the per-preset overflow menu:
 * Apply / Rename (each only enabled when preset != null) / Export / Share / Delete.
 * Every item closes the menu when clicked.
 */
internal class LibraryMenuContent(
    private val onApply: (String, String) -> Unit,
    private val title: String,
    private val json: String,
    private val preset: FilterPreset?,
    private val onRename: (String) -> Unit,
    private val onExport: (String) -> Unit,
    private val onShare: (String) -> Unit,
    private val onDelete: (String) -> Unit,
    private val menu: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(dropdownMenu: ColumnScope) {
        // Keys cover the callback and every value the lambda captures, so a new title or json
        // rebuilds it and a click never forwards stale values.
        val applyAction = remember(onApply, title, json) {
            {
                // Closing runs before the callback, so the menu is already dismissed by the time
                // the callback runs.
                menu.value = false
                onApply(title, json)
            }
        }
        // A disabled item ignores clicks, so applyAction runs only with a non-null preset even
        // though the lambda never checks it.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.menu_apply_preset)) },
            onClick = applyAction,
            enabled = preset != null,
        )
        val renameAction = remember(onRename, title) {
            {
                menu.value = false
                onRename(title)
            }
        }
        DropdownMenuItem(
            text = { Text(stringResource(R.string.menu_rename_preset)) },
            onClick = renameAction,
            enabled = preset != null,
        )
        // Keyed on json alone because export needs only the serialized text; export and share stay
        // enabled when preset is null.
        val exportAction = remember(onExport, json) {
            {
                menu.value = false
                onExport(json)
            }
        }
        DropdownMenuItem(
            text = { Text(stringResource(R.string.menu_export_xmp)) },
            onClick = exportAction,
        )
        val shareAction = remember(onShare, json) {
            {
                menu.value = false
                onShare(json)
            }
        }
        DropdownMenuItem(
            text = { Text(stringResource(R.string.menu_share)) },
            onClick = shareAction,
        )
        val deleteAction = remember(onDelete, title) {
            {
                menu.value = false
                onDelete(title)
            }
        }
        DropdownMenuItem(
            text = { Text(stringResource(R.string.menu_delete)) },
            onClick = deleteAction,
        )
    }
}
