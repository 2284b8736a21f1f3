/*
 * Renders the business lead request flow in Compose. BusinessLeadScreen collects
 * BusinessLeadViewModel's state and shows either the input form or a confirmation view, depending
 * on state.sent. Every field edit, chip toggle, checkbox change and the submit tap goes to the
 * view model, and the UI redraws only from the state it emits back. While state.sending is true,
 * every input and the submit button are disabled. The privacy link opens an external view intent
 * and shows a toast if no app can handle it.
 */
package com.valletec.ui.profile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.valletec.R
import com.valletec.data.leads.BUSINESS_TYPES
import com.valletec.data.legal.LegalDoc
import com.valletec.data.legal.legalUrl
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppTextField
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.SectionCard
import com.valletec.ui.errorText
import com.valletec.ui.theme.extendedColors
import org.koin.compose.viewmodel.koinViewModel

/**
 * Заявка на подключение бизнеса: короткая форма со ссылкой на политику конфиденциальности;
 * после отправки — экран успеха с указанием телефона заявки.
 */
@Composable
fun BusinessLeadScreen(
    onBack: () -> Unit,
    viewModel: BusinessLeadViewModel = koinViewModel(),
) {
    // collectAsState recomposes the screen on each new state emission, so state always reflects
    // the view model's latest value.
    val state by viewModel.state.collectAsState()
    // The top bar stays outside the branch, so it stays visible and keeps the same back action on
    // both the form and the success view.
    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
        AppTopBar(title = stringResource(R.string.lead_title), onBack = onBack)
        if (state.sent) {
            // The Done button reuses onBack, so finishing after a successful send leaves the
            // screen the same way the top bar does.
            Sent(phone = state.phone, onDone = onBack)
        } else {
            Form(state = state, viewModel = viewModel)
        }
    }
}

@Composable
private fun Form(state: BusinessLeadUiState, viewModel: BusinessLeadViewModel) {
    // Captured during composition because the click handler below runs outside composition and
    // needs a Context to start an activity or show a toast.
    val context = LocalContext.current
    // stringResource is composable and cannot be called inside the clickable lambda, so the
    // failure message is resolved here ahead of time.
    val openFailed = stringResource(R.string.about_open_failed)
    // verticalScroll together with imePadding keeps lower fields and the submit button reachable
    // when the keyboard covers part of the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The header card takes a prebuilt content lambda from BusinessLeadScreenSingletons rather
        // than building one inline.
        SectionCard(content = BusinessLeadScreenSingletons.headerContent)

        SectionCard {
            // Each field writes through a view model callback and shows state.name back, so typed
            // text appears only after the view model updates its state.
            AppTextField(
                value = state.name,
                onValueChange = viewModel::onNameChange,
                label = stringResource(R.string.lead_name),
                enabled = !state.sending,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            )
            // The phone keyboard type only changes the soft keyboard layout and does not restrict
            // what can be entered or pasted.
            AppTextField(
                value = state.phone,
                onValueChange = viewModel::onPhoneChange,
                label = stringResource(R.string.lead_phone),
                placeholder = "+998 90 123 45 67",
                enabled = !state.sending,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next,
                ),
            )
        }

        SectionCard {
            AppTextField(
                value = state.businessName,
                onValueChange = viewModel::onBusinessNameChange,
                label = stringResource(R.string.lead_business_name),
                placeholder = stringResource(R.string.lead_business_name_placeholder),
                enabled = !state.sending,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            )
            // The label joins two separate string resources with a middle dot, so the optional
            // marker is translated on its own.
            Text(
                stringResource(R.string.lead_business_type) + " · " + stringResource(R.string.lead_optional),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // FlowRow wraps the chips onto further lines when they do not fit the width.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip shows as selected only when its value equals state.businessType, so at
                // most one chip is selected at a time. Tapping an unselected chip replaces the
                // previous choice.
                BUSINESS_TYPES.forEach { type ->
                    FilterChip(
                        selected = state.businessType == type,
                        onClick = {
                            // Повторное нажатие на выбранный тип снимает выбор
                            viewModel.onBusinessTypeChange(if (state.businessType == type) null else type)
                        },
                        label = { Text(businessTypeLabel(type)) },
                        enabled = !state.sending,
                    )
                }
            }
        }

        // The comment box uses OutlinedTextField directly rather than AppTextField so it can take
        // minLines = 3 and fill the width as a multi-line field.
        OutlinedTextField(
            value = state.comment,
            onValueChange = viewModel::onCommentChange,
            label = { Text(stringResource(R.string.lead_comment) + " · " + stringResource(R.string.lead_optional)) },
            placeholder = { Text(stringResource(R.string.lead_comment_placeholder)) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.sending,
            minLines = 3,
        )

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The checkbox only reports the new value to the view model. Whether it is required
            // for submission is decided in the view model.
            Checkbox(
                checked = state.privacyAccepted,
                onCheckedChange = viewModel::onPrivacyChange,
                enabled = !state.sending,
            )
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    stringResource(R.string.lead_privacy),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = stringResource(R.string.lead_privacy_link),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.clickable {
                        // If no installed app can handle ACTION_VIEW for the privacy URL,
                        // startActivity throws, and the catch below turns that into a toast
                        // instead of a crash.
                        try {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(legalUrl(LegalDoc.PRIVACY))),
                            )
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(context, openFailed, Toast.LENGTH_LONG).show()
                        }
                    },
                )
            }
        }

        // The error block is drawn only while state.error is non-null. errorText turns the error
        // and its optional argument into display text.
        state.error?.let {
            Text(
                text = errorText(it, state.errorArg),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Disabling the button while sending, along with the loading indicator, stops repeated
        // taps from starting another submit before the current one finishes.
        AppPrimaryButton(
            text = stringResource(R.string.lead_submit),
            onClick = viewModel::submit,
            loading = state.sending,
            enabled = !state.sending,
        )
        // The call hint appears only once the phone field has non-whitespace text. It repeats the
        // entered number as a format argument, for example "+998 90 123 45 67".
        if (state.phone.isNotBlank()) {
            Text(
                text = stringResource(R.string.lead_call_hint, state.phone),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun Sent(phone: String, onDone: () -> Unit) {
    // The success view takes the whole area under the top bar and shows state.phone, which is the
    // number that was entered on the form.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the box all the height left after the button, so the message block is
        // centred in that space and the Done button sits at the bottom.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // contentDescription is null because the title text next to it carries the
                // meaning.
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(96.dp),
                    tint = MaterialTheme.extendedColors.success.color,
                )
                Text(
                    stringResource(R.string.lead_sent_title),
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    stringResource(R.string.lead_sent_text),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The phone is passed as a format argument, so the number the user submitted
                // appears in the hours message.
                Text(
                    text = stringResource(R.string.lead_sent_hours, phone),
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Unlike the form's submit button, this button has no loading or enabled flags, because
        // nothing is pending once the request has been sent.
        AppPrimaryButton(text = stringResource(R.string.lead_sent_done), onClick = onDone)
    }
}

/**
 * Maps a business type key to its localized label. For example, "cafe" gives lead_type_cafe, while
 * any unlisted key such as "gym" falls to the else branch and shows the lead_type_other label.
 */
@Composable
private fun businessTypeLabel(type: String): String = when (type) {
    "restaurant" -> stringResource(R.string.lead_type_restaurant)
    "cafe" -> stringResource(R.string.lead_type_cafe)
    "shop" -> stringResource(R.string.lead_type_shop)
    "beauty" -> stringResource(R.string.lead_type_beauty)
    else -> stringResource(R.string.lead_type_other)
}
