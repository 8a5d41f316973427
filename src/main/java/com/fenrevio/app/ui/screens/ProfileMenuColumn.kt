/*
 * Draws four tappable profile menu rows stacked in a nested column, each handing its tap straight
 * to the matching navigation callback from the caller, with a faded divider between neighbouring
 * rows.
 */
package com.fenrevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/**
 * Menu card content of the profile screen (My Profile, Privacy Policy, Terms & Conditions, Customer Support).
 */
@Composable
fun ColumnScope.ProfileMenuColumn(
    onNavigateToMyProfile: () -> Unit,
    onNavigateToPrivacyPolicy: () -> Unit,
    onNavigateToTermsConditions: () -> Unit,
    onNavigateToSupport: () -> Unit
) {
    // The rows stack from the top and align to the start edge of this inner column.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ProfileMenuItem(
            icon = Icons.Filled.Person,
            label = "My Profile",
            onClick = onNavigateToMyProfile
        )
        // Dividers sit only between rows, so four rows get three dividers, each in the outline
        // variant colour at 40% opacity.
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)
        )
        ProfileMenuItem(
            icon = Icons.Filled.Policy,
            label = "Privacy Policy",
            onClick = onNavigateToPrivacyPolicy
        )
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)
        )
        ProfileMenuItem(
            icon = Icons.Filled.Description,
            label = "Terms & Conditions",
            onClick = onNavigateToTermsConditions
        )
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)
        )
        // As the final row, Customer Support has no divider after it, leaving the card's bottom
        // edge clear.
        ProfileMenuItem(
            icon = Icons.Filled.Headset,
            label = "Customer Support",
            onClick = onNavigateToSupport
        )
    }
}
