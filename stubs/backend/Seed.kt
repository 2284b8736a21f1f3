// Stand-in for the app's backend server (no such server can be had here): the seed data file's shape.
package com.valletec.stub.backend

import com.valletec.data.menu.dto.MenuItem
import com.valletec.data.resolve.dto.ResolveResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class Seed(
    val currency: String = "UZS",
    @SerialName("owner_phones") val ownerPhones: List<String> = emptyList(),
    val businesses: List<SeedBusiness>,
    val codes: Map<String, ResolveResult> = emptyMap(),
) {
    companion object {
        fun load(resource: String = "/stub-seed.json"): Seed {
            val text = Seed::class.java.getResourceAsStream(resource)?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: error("seed resource $resource is not on the class path")
            return json.decodeFromString(serializer(), text)
        }
    }
}

@Serializable
internal class SeedBusiness(
    val id: String,
    val name: String,
    val description: String,
    val category: String,
    @SerialName("working_hours") val workingHours: String? = null,
    @SerialName("loyalty_discount_percent") val loyaltyDiscountPercent: Int? = null,
    @SerialName("taking_orders") val takingOrders: Boolean = true,
    val color: String = "#888888",
    @SerialName("service_charge") val serviceCharge: SeedCharge? = null,
    val poses: List<SeedPos>,
)

@Serializable
internal class SeedPos(
    val id: String,
    val name: String,
    val address: String,
    @SerialName("working_hours") val workingHours: String,
    @SerialName("service_charge") val serviceCharge: SeedCharge? = null,
    val tables: List<SeedTable> = emptyList(),
    val menu: List<MenuItem>,
)

@Serializable
internal class SeedTable(val id: String, val label: String)

/** A percent charge: [rateBp] basis points of the discounted total. */
@Serializable
internal class SeedCharge(val kind: String = "service", val label: String, @SerialName("rate_bp") val rateBp: Int)
