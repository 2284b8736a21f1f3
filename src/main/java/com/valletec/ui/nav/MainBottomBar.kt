/*
 * Draws a navigation bar with one item per tab and marks a tab as selected when its route equals
 * currentRoute, so a null route selects none. A click only reports the tab's route through
 * onTabClick, and the highlight moves only when the caller passes back a new currentRoute.
 */
package com.valletec.ui.nav

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

@Composable
fun MainBottomBar(tabs: List<BottomTab>, currentRoute: String?, onTabClick: (String) -> Unit) {
  NavigationBar {
    tabs.forEach { tab ->
      val selected: Boolean = currentRoute == tab.route
      // The selected icon and label use the primary color, and the indicator color is transparent.
      NavigationBarItem(
        selected,
        { onTabClick(tab.route) },
        { Icon(tab.icon, null) },
        label = { Text(stringResource(tab.label)) },
        colors = NavigationBarItemDefaults.colors(selectedIconColor = MaterialTheme.colorScheme.primary, selectedTextColor = MaterialTheme.colorScheme.primary, indicatorColor = Color.Transparent)
      )
    }
  }
}
