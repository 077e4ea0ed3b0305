/*
 * Four environments the app picks from when it builds a RequestContext.
 */
package com.valdano.intent.sdk.api.models

/** The environment an app starts the SDK in. */
enum class PhonePeEnvironment {
    RELEASE,
    SANDBOX,
    STAGE,
    STAGE_SIMULATOR
}
