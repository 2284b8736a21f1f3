/*
 * Renders an about screen: a card with the app name and version, then a list of rows that each
 * open a legal document's URL in an external app. Each row's click hands the context, a
 * pre-resolved failure message and a LegalDoc to openDocument, which either starts an ACTION_VIEW
 * intent or shows a toast.
 */
package com.valletec.ui.about

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.valletec.BuildConfig
import com.valletec.R
import com.valletec.data.legal.LegalDoc
import com.valletec.data.legal.legalUrl
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.SectionCard

/**
 * "О приложении" — an info card about the app plus links to the legal documents.
 *
 * [showOffer] adds the offer document to the list of links.
 */
@Composable
fun AboutScreen(onBack: () -> Unit, showOffer: Boolean = false) {
    val context = LocalContext.current
    // stringResource is composable and cannot be called inside the click lambdas, so the failure
    // text is resolved here and passed into openDocument.
    val openFailed = stringResource(R.string.about_open_failed)

    // The top bar shows the about title and calls onBack for navigation.
    Scaffold(topBar = { AppTopBar(stringResource(R.string.about_title), onBack) }) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            SectionCard(Modifier.padding(horizontal = 16.dp)) {
                Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge)
                // The about_version format string gets the build's VERSION_NAME as its argument.
                Text(
                    stringResource(R.string.about_version, BuildConfig.VERSION_NAME),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // This Column has no spacing of its own, so the rows sit directly under one another
            // while the outer 16dp spacing separates the list from the card.
            Column {
                DocRow(stringResource(R.string.about_privacy)) { openDocument(context, openFailed, LegalDoc.PRIVACY) }
                DocRow(stringResource(R.string.about_terms)) { openDocument(context, openFailed, LegalDoc.TERMS) }
                // The offer row appears only when showOffer is true, and it defaults to false.
                if (showOffer) {
                    DocRow(stringResource(R.string.about_offer)) { openDocument(context, openFailed, LegalDoc.OFFER) }
                }
            }
        }
    }
}

/** Opens the document URL in an external viewer; shows [openFailed] if nothing can handle it. */
private fun openDocument(context: Context, openFailed: String, doc: LegalDoc) {
    try {
        // legalUrl turns the document into a URL string, which is parsed into the Uri the view
        // intent targets.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(legalUrl(doc))))
    } catch (_: ActivityNotFoundException) {
        // Only ActivityNotFoundException is caught here; any other exception from startActivity
        // propagates.
        Toast.makeText(context, openFailed, Toast.LENGTH_LONG).show()
    }
}

@Composable
private fun DocRow(label: String, onClick: () -> Unit) {
    // The whole row is clickable, and the arrow has a null contentDescription, so accessibility
    // services announce only the label.
    ListItem(
        headlineContent = { Text(label) },
        modifier = Modifier.clickable(onClick = onClick),
        trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
    )
}
