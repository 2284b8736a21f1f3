package com.valletec.data

/**
 * Which kind of session a stored bearer token belongs to: an anonymous guest or a signed-in user.
 */
enum class SessionKind { GUEST, USER }
