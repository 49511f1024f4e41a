// Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb): only the setting MainActivity uses.
package com.just.agentweb

class DefaultWebClient {
    /** DISALLOW keeps http and https links in the web view and opens no other app's scheme. */
    enum class OpenOtherPageWays { DISALLOW }
}
