/*
 * One bottom bar tab: label holds a string resource id, and route identifies the tab.
 */
package com.valletec.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomTab(val route: String, val label: Int, val icon: ImageVector)
