package com.valletec.ui.profile

/**
 * Пол; [wire] — его значение в API.
 */
enum class Gender(val wire: String) {
    MALE("male"),
    FEMALE("female"),
    ;

    /**
     * Matching is exact and case-sensitive.
     */
    companion object {
        /** Пол по значению из API; неизвестное значение или null — null. */
        fun of(wire: String?): Gender? = entries.find { it.wire == wire }
    }
}
