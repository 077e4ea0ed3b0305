/*
 * Maps each backend environment to the base URL that request paths are appended to.
 */
package config

/** Base URLs of the SDK's backend; the hosts are placeholders. */
enum class ApiEnvironment(val baseUrl: String) {
    API_PRODUCTION("https://api.sdk.example"),
    SIMULATOR_UAT("https://sandbox.sdk.example"),
    API_STAGE("https://stage.sdk.example"),
    SIMULATOR_STAGE("https://stage-sandbox.sdk.example")
}
